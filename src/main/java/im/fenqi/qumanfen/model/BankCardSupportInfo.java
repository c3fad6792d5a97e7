/*
 * Holds whether a bank card is supported and the bank's name. It adds toString, a fixed sample
 * from mock, and a Parcel round trip.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCardSupportInfo implements Parcelable {

    private boolean supported;
    private String bankName;

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    @Override
    public String toString() {
        return "BankCardSupportInfo{" +
                "supported=" + supported +
                ", bankName='" + bankName + '\'' +
                '}';
    }

    /**
     * Always returns a new instance with supported set to true and a fixed bank name.
     */
    public static BankCardSupportInfo mock() {
        BankCardSupportInfo info = new BankCardSupportInfo();
        info.setSupported(true);
        info.setBankName("中国人民银行");
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.supported ? (byte) 1 : (byte) 0);
        dest.writeString(this.bankName);
    }

    public BankCardSupportInfo() {
    }

    /**
     * Reads the flag byte and then the name, in the same order they were written.
     */
    protected BankCardSupportInfo(Parcel in) {
        this.supported = in.readByte() != 0;
        this.bankName = in.readString();
    }

    public static final Creator<BankCardSupportInfo> CREATOR = new Creator<BankCardSupportInfo>() {
        @Override
        public BankCardSupportInfo createFromParcel(Parcel source) {
            return new BankCardSupportInfo(source);
        }

        @Override
        public BankCardSupportInfo[] newArray(int size) {
            return new BankCardSupportInfo[size];
        }
    };
}
