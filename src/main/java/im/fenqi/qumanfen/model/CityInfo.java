/*
 * A PCDInfo city with a code, a name and a list of AreaInfo districts, which can be sent through a
 * Parcel. getList returns the districts typed as PCDInfo.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class CityInfo extends PCDInfo implements Parcelable {
    @Expose
    private ArrayList<AreaInfo> dist;

    public ArrayList<AreaInfo> getDist() {
        return dist;
    }

    public void setDist(ArrayList<AreaInfo> dist) {
        this.dist = dist;
    }

    /**
     * Returns null when dist is null. Otherwise it returns a new list holding the same AreaInfo
     * objects, so adding to or removing from the result leaves dist unchanged, but changing an
     * element also changes it inside dist.
     */
    public ArrayList<PCDInfo> getList() {
        ArrayList<PCDInfo> list = null;
        if (dist != null) {
            list = new ArrayList<>();
            for (AreaInfo area : dist) {
                list.add(area);
            }
        }
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the district list first and then the code and name, the order the Parcel
        // constructor reads them back.
        dest.writeTypedList(this.dist);
        dest.writeInt(this.code);
        dest.writeString(this.name);
    }

    public CityInfo() {
    }

    protected CityInfo(Parcel in) {
        this.dist = in.createTypedArrayList(AreaInfo.CREATOR);
        this.code = in.readInt();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CityInfo> CREATOR = new Parcelable.Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel source) {
            return new CityInfo(source);
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };
}
