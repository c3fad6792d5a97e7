/*
 * Holds the address entries for a user, together with app, user and device ids, and can be sent
 * through a Parcel. writeToParcel writes three strings and then a typed Address list. The Parcel
 * constructor must read them back in that same order, and CREATOR calls that constructor.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AddressBook implements Parcelable {
    private String appId;
    private String userId;
    private String deviceId;
    private List<Address> contents;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<Address> getContents() {
        return contents;
    }

    public void setContents(List<Address> contents) {
        this.contents = contents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.userId);
        dest.writeString(this.deviceId);
        // A null list is written with a length of -1, and createTypedArrayList turns that back
        // into null, so a null contents value survives the round trip.
        dest.writeTypedList(this.contents);
    }

    public AddressBook() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing the order on one
     * side alone breaks every later field.
     */
    protected AddressBook(Parcel in) {
        this.appId = in.readString();
        this.userId = in.readString();
        this.deviceId = in.readString();
        this.contents = in.createTypedArrayList(Address.CREATOR);
    }

    public static final Creator<AddressBook> CREATOR = new Creator<AddressBook>() {
        @Override
        public AddressBook createFromParcel(Parcel source) {
            return new AddressBook(source);
        }

        @Override
        public AddressBook[] newArray(int size) {
            return new AddressBook[size];
        }
    };
}
