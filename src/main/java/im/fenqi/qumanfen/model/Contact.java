/*
 * Holds a contact's name, mobile, person type and relationship, and moves them through a Parcel in
 * that order. contactPersonType can be set and parcelled, but it has no getter.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact person: name, mobile, relationship and the kind of contact (contactPersonType).
 */
public class Contact implements Parcelable {

    private String name;
    private String mobile;
    private int contactPersonType;
    private int relationship;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setContactPersonType(int contactPersonType) {
        this.contactPersonType = contactPersonType;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.mobile);
        // The two ints go after the two strings, contactPersonType first; the constructor below
        // relies on this order.
        dest.writeInt(this.contactPersonType);
        dest.writeInt(this.relationship);
    }

    /**
     * Leaves both strings null and both ints 0 until the setters run.
     */
    public Contact() {
    }

    /**
     * Reads name, mobile, contactPersonType and relationship in write order. Swapping the two int
     * reads would silently exchange person type and relationship, because both are plain ints.
     */
    protected Contact(Parcel in) {
        this.name = in.readString();
        this.mobile = in.readString();
        this.contactPersonType = in.readInt();
        this.relationship = in.readInt();
    }

    /**
     * Android uses this creator to rebuild contacts and arrays of them from a Parcel.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
