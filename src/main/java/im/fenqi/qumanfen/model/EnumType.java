/*
 * An option with an int value and a description text. It can travel in a Parcel and show as an
 * item of the header/footer adapter. Both fields are set only in the constructors and are never
 * changed afterwards.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.qumanfen.adapter.HeaderFooterAdapter;

/**
 * One option of a choice list: its value and the text shown for it.
 */
public class EnumType implements Parcelable, HeaderFooterAdapter.Item {

    private int value;
    private String valueDescription;

    public EnumType(int value, String valueDescription) {
        this.value = value;
        this.valueDescription = valueDescription;
    }

    public int getValue() {
        return value;
    }

    public String getValueDescription() {
        return valueDescription;
    }

    /**
     * Every option is an item of view type 2 to the header/footer adapter.
     */
    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes value, then description; the Parcel constructor reads them in that order.
        dest.writeInt(this.value);
        dest.writeString(this.valueDescription);
    }

    /**
     * This constructor is protected, so outside code rebuilds an option from a Parcel only through
     * CREATOR.
     */
    protected EnumType(Parcel in) {
        this.value = in.readInt();
        this.valueDescription = in.readString();
    }

    /**
     * Android uses this creator to rebuild options and arrays of them from a Parcel.
     */
    public static final Creator<EnumType> CREATOR = new Creator<EnumType>() {
        @Override
        public EnumType createFromParcel(Parcel source) {
            return new EnumType(source);
        }

        @Override
        public EnumType[] newArray(int size) {
            return new EnumType[size];
        }
    };
}
