/*
 * Holds My page data and carries it through a Parcel. Fields have getters only. writeToParcel and
 * the Parcel constructor keep one field order, which includes an optional nested credit block.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * My page data. openAccountStatus is a string code: "0" not opened, "10" and "20" under review,
 * "30" opened (creditInfo then holds the credit), "40" failed.
 */
public class HomePage implements Parcelable {

    private String name;
    private String phoneNumber;
    private double accountBalance;
    private boolean overDue;
    private double totalUnpayed;
    private String onlineServiceTime;
    private String servicePhoneNumber;
    private String serviceTime;
    /**
     * A String, so it must be compared with equals, as in "30".equals(getOpenAccountStatus()), and
     * not with ==.
     */
    private String openAccountStatus;
    private int maxCreditAmount;
    /**
     * Null when absent. Parcelling carries only its frozen, total and residue credit and its
     * service phone number.
     */
    private LtvUserQuota creditInfo;
    private boolean directOpenAccountSucceed;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public double getAccountBalance() {
        return accountBalance;
    }

    public boolean isOverDue() {
        return overDue;
    }

    public double getTotalUnpayed() {
        return totalUnpayed;
    }

    public String getOnlineServiceTime() {
        return onlineServiceTime;
    }

    public String getServicePhoneNumber() {
        return servicePhoneNumber;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public String getOpenAccountStatus() {
        return openAccountStatus;
    }

    public int getMaxCreditAmount() {
        return maxCreditAmount;
    }

    public LtvUserQuota getCreditInfo() {
        return creditInfo;
    }

    public boolean isDirectOpenAccountSucceed() {
        return directOpenAccountSucceed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * creditInfo is not Parcelable itself: a flag tells whether it is present, then its fields
     * follow in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
        dest.writeDouble(this.accountBalance);
        dest.writeByte(this.overDue ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.totalUnpayed);
        dest.writeString(this.onlineServiceTime);
        dest.writeString(this.servicePhoneNumber);
        dest.writeString(this.serviceTime);
        dest.writeString(this.openAccountStatus);
        dest.writeInt(this.maxCreditAmount);
        // With creditInfo null this writes a single 0 byte and goes straight on to
        // directOpenAccountSucceed. With creditInfo present it writes 1, then three ints and a
        // string.
        dest.writeByte(this.creditInfo != null ? (byte) 1 : (byte) 0);
        if (this.creditInfo != null) {
            dest.writeInt(this.creditInfo.getFrozenCredit());
            dest.writeInt(this.creditInfo.getTotalCredit());
            dest.writeInt(this.creditInfo.getResidueCredit());
            dest.writeString(this.creditInfo.getServicePhoneNumber());
        }
        dest.writeByte(this.directOpenAccountSucceed ? (byte) 1 : (byte) 0);
    }

    public HomePage() {
    }

    protected HomePage(Parcel in) {
        this.name = in.readString();
        this.phoneNumber = in.readString();
        this.accountBalance = in.readDouble();
        this.overDue = in.readByte() != 0;
        this.totalUnpayed = in.readDouble();
        this.onlineServiceTime = in.readString();
        this.servicePhoneNumber = in.readString();
        this.serviceTime = in.readString();
        this.openAccountStatus = in.readString();
        this.maxCreditAmount = in.readInt();
        // The flag byte decides whether the four credit values follow. Skipping this check would
        // make the reader take later bytes as credit values and misread every field after them.
        if (in.readByte() != 0) {
            // The credit block is rebuilt through LtvUserQuota's no-arg constructor and setters,
            // in the order the values were written.
            this.creditInfo = new LtvUserQuota();
            this.creditInfo.setFrozenCredit(in.readInt());
            this.creditInfo.setTotalCredit(in.readInt());
            this.creditInfo.setResidueCredit(in.readInt());
            this.creditInfo.setServicePhoneNumber(in.readString());
        }
        // Read last, because it was written last, after the optional credit block.
        this.directOpenAccountSucceed = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild pages and arrays of them from a Parcel.
     */
    public static final Creator<HomePage> CREATOR = new Creator<HomePage>() {
        @Override
        public HomePage createFromParcel(Parcel source) {
            return new HomePage(source);
        }

        @Override
        public HomePage[] newArray(int size) {
            return new HomePage[size];
        }
    };
}
