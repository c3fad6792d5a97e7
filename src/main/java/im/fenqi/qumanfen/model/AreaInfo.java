/*
 * Parcelable PCDInfo that carries only a code and a name; CityInfo keeps a list of these as its
 * dist field.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AreaInfo extends PCDInfo implements Parcelable {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the int code first and then the name, and the Parcel constructor below reads them
        // in that same order.
        dest.writeInt(this.getCode());
        dest.writeString(this.getName());
    }

    public AreaInfo() {
    }

    protected AreaInfo(Parcel in) {
        this.setCode(in.readInt());
        this.setName(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AreaInfo> CREATOR = new Parcelable.Creator<AreaInfo>() {
        @Override
        public AreaInfo createFromParcel(Parcel source) {
            return new AreaInfo(source);
        }

        @Override
        public AreaInfo[] newArray(int size) {
            return new AreaInfo[size];
        }
    };
}
