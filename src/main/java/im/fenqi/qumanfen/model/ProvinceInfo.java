/*
 * Holds a list of CityInfo entries together with the code and name fields inherited from PCDInfo,
 * and writes and reads all three through a Parcel in one fixed order.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProvinceInfo extends PCDInfo implements Parcelable{

    private ArrayList<CityInfo> city;

    public ArrayList<CityInfo> getCity() {
        return city;
    }

    public void setCity(ArrayList<CityInfo> city) {
        this.city = city;
    }

    /**
     * Builds a new list typed as PCDInfo so callers can treat the cities as the parent type. The
     * entries are the same objects, not copies. A null city gives null, while an empty city gives
     * an empty list.
     */
    public ArrayList<PCDInfo> getList(){
        ArrayList<PCDInfo> pcdInfos = null;
        if (city != null) {
            pcdInfos = new ArrayList<>();
            for (PCDInfo pcdInfo : city) {
                pcdInfos.add(pcdInfo);
            }
        }

        return pcdInfos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the list, then code, then name, in exactly this order.
        // Swapping either side garbles the fields.
        dest.writeTypedList(city);
        dest.writeInt(code);
        dest.writeString(name);
    }

    public ProvinceInfo() {
    }

    protected ProvinceInfo(Parcel in) {
        this.city = in.createTypedArrayList(CityInfo.CREATOR);
        this.code = in.readInt();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ProvinceInfo> CREATOR = new Parcelable.Creator<ProvinceInfo>() {
        @Override
        public ProvinceInfo createFromParcel(Parcel source) {
            return new ProvinceInfo(source);
        }

        @Override
        public ProvinceInfo[] newArray(int size) {
            return new ProvinceInfo[size];
        }
    };
}
