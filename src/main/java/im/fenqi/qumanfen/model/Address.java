/*
 * A Parcelable with no fields. writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so every unparcelled Address is a fresh empty instance.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of an AddressBook.
 */
public class Address implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public Address() {
    }

    protected Address(Parcel in) {
    }

    /**
     * Android looks up this field by name to rebuild Addresses and arrays of them from a Parcel.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
