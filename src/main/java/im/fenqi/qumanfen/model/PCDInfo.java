/*
 * Base class for named region entries that carry a numeric code, plus a static lookup that turns
 * province, city and area codes into one address string. The lookup walks the ProvinceInfo list,
 * then each matched province's CityInfo list, then each matched city's AreaInfo list, comparing
 * codes at each level.
 */
package im.fenqi.qumanfen.model;

import android.text.TextUtils;

import java.util.ArrayList;

public abstract class PCDInfo  {
    protected int code;
    protected String name;
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns null when the list is null, when a matched province has a null city list, or when a
     * matched city has a null area list. It also returns null when any level yields no non-empty
     * name. Names are joined with no separator, so codes matching "A", "B" and "C" give "ABC". The
     * loops never break, so with duplicate codes the last match wins.
     */
    public static String getAddressByCode(ArrayList<ProvinceInfo> province, int provinceCode, int cityCode, int areaCode) {
        if (province == null) {
            return null;
        }
        String provinceName = null;
        String cityName = null;
        String areaName = null;
        for (ProvinceInfo provinceInfo : province) {
            if (provinceInfo.getCode() == provinceCode) {
                provinceName = provinceInfo.getName();
                ArrayList<CityInfo> city = provinceInfo.getCity();
                if (city == null) {
                    return null;
                }
                for (CityInfo info : city) {
                    if (info.getCode() == cityCode) {
                        cityName = info.getName();
                        ArrayList<AreaInfo> dist = info.getDist();
                        if (dist == null) {
                            return null;
                        }
                        for (AreaInfo areaInfo : dist) {
                            if (areaInfo.getCode() == areaCode) {
                                areaName = areaInfo.getName();
                            }
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(areaName)){
            return provinceName + cityName + areaName;
        }

        return null;
    }

}
