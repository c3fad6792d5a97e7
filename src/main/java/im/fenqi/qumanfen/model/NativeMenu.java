/*
 * Describes one menu entry: a title, an icon, a group, a URL, an integer icon id and an action
 * string. It passes the entry between components as a Parcelable. Two getters normalise their
 * fields: an empty group reads as DEFAULT, and a relative icon path is prefixed with the
 * configured web host. The constants name the default group, a tab limit and action strings that
 * other code can compare against the action field.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import im.fenqi.qumanfen.account.PrefsManager;

public class NativeMenu implements Parcelable {
    public static final String DEFAULT = "default";
    public static final int MAX_TABS = 4;
    public static final String TAB = "tab";
    public static final String ACTION_DEBUG = "action:debug";
    public static final String ACTION_CONFIG_TAB = "action:tab";
    public static final String ACTION_OPEN_VIA_BROWSER = "action:open_via_browser";
    public static final String ACTION_SCAN_QR = "action:scan_qr";

    private String title;
    private String icon;
    private String group;
    private String url;
    private int ic;
    private String action;

    public NativeMenu() {

    }

    public NativeMenu(String title) {
        this.title = title;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later value.
     */
    protected NativeMenu(Parcel in) {
        title = in.readString();
        group = in.readString();
        url = in.readString();
        icon = in.readString();
        ic = in.readInt();
        action = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroup() {
        // Null and empty both map to "default", so callers never get null here. The raw field, not
        // this value, is what gets written to the parcel.
        if (TextUtils.isEmpty(group)) {
            return DEFAULT;
        }
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        if (!TextUtils.isEmpty(icon)) {
            // relative icon paths are resolved against the web host
            if (!icon.startsWith("http")) {
                // Overwrites the field, so writeToParcel afterwards writes the prefixed path.
                // Double slashes in the relative part collapse first: "img//a.png" becomes
                // "img/a.png" before the host value is prepended.
                icon = PrefsManager.getInstance().getBuildConfigValue("host_web") + icon.replaceAll("//","/");
            }
            return icon;
        }
        return null;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIc() {
        return ic;
    }

    public void setIc(int ic) {
        this.ic = ic;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.group);
        dest.writeString(this.url);
        dest.writeString(this.icon);
        dest.writeInt(this.ic);
        dest.writeString(this.action);
    }

    public static final Creator<NativeMenu> CREATOR = new Creator<NativeMenu>() {
        @Override
        public NativeMenu createFromParcel(Parcel in) {
            return new NativeMenu(in);
        }

        @Override
        public NativeMenu[] newArray(int size) {
            return new NativeMenu[size];
        }
    };
}
