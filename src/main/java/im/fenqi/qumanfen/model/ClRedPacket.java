/*
 * Carries a red packet's name, amount, loan range, description, dates, type, status and two flags,
 * and parcels all eleven fields. writeToParcel and the Parcel constructor share one order of
 * types: string, three doubles, string, two longs, two ints, then the two booleans as single
 * bytes. The select flag is the only field that can be changed after construction.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A red packet (coupon). cpIsAdd packets can be chosen along with others; select is the
 * chooser's own state.
 */
public class ClRedPacket implements Parcelable {

    private String cpName;
    private double cpAmount;
    private double cpMinLoan;
    private double cpMaxLoan;
    private String cpDesc;
    private long cpStartDate;
    private long cpEndDate;
    private int cpType;
    private int cpStatus;
    private boolean cpIsAdd;
    private boolean select;

    public String getCpName() {
        return cpName;
    }

    public double getCpAmount() {
        return cpAmount;
    }

    public double getCpMinLoan() {
        return cpMinLoan;
    }

    public double getCpMaxLoan() {
        return cpMaxLoan;
    }

    public String getCpDesc() {
        return cpDesc;
    }

    public long getCpStartDate() {
        return cpStartDate;
    }

    public long getCpEndDate() {
        return cpEndDate;
    }

    public int getCpType() {
        return cpType;
    }

    public int getCpStatus() {
        return cpStatus;
    }

    public boolean isCpIsAdd() {
        return cpIsAdd;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cpName);
        dest.writeDouble(this.cpAmount);
        dest.writeDouble(this.cpMinLoan);
        dest.writeDouble(this.cpMaxLoan);
        dest.writeString(this.cpDesc);
        dest.writeLong(this.cpStartDate);
        dest.writeLong(this.cpEndDate);
        dest.writeInt(this.cpType);
        dest.writeInt(this.cpStatus);
        // Each flag is written as byte 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.cpIsAdd ? (byte) 1 : (byte) 0);
        // select is parcelled as well, so a packet that was chosen is still chosen after
        // unparcelling.
        dest.writeByte(this.select ? (byte) 1 : (byte) 0);
    }

    public ClRedPacket() {
    }

    /**
     * Reads the fields in exactly the write order. A new field must go at the same place in both
     * methods, or every later read takes the wrong bytes.
     */
    protected ClRedPacket(Parcel in) {
        this.cpName = in.readString();
        this.cpAmount = in.readDouble();
        this.cpMinLoan = in.readDouble();
        this.cpMaxLoan = in.readDouble();
        this.cpDesc = in.readString();
        this.cpStartDate = in.readLong();
        this.cpEndDate = in.readLong();
        this.cpType = in.readInt();
        this.cpStatus = in.readInt();
        this.cpIsAdd = in.readByte() != 0;
        this.select = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild packets and arrays of them from a Parcel.
     */
    public static final Creator<ClRedPacket> CREATOR = new Creator<ClRedPacket>() {
        @Override
        public ClRedPacket createFromParcel(Parcel source) {
            return new ClRedPacket(source);
        }

        @Override
        public ClRedPacket[] newArray(int size) {
            return new ClRedPacket[size];
        }
    };
}
