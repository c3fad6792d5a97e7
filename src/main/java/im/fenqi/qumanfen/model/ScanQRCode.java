/*
 * Parcelable settings for the scan screen, built by a caller and passed through an Intent or
 * Bundle. writeToParcel and the Parcel constructor write and read the same five fields in the same
 * order, and CREATOR rebuilds the object on the receiving side.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the scan screen shows (title and two tips), the page action the result answers, and the
 * kind of scan.
 */
public class ScanQRCode implements Parcelable {

    private String title;
    private String tips1;
    private String tips2;
    private String action;
    /**
     * Only a setter exists, so the value is written and carried through the parcel but never read
     * back through this class.
     */
    private int type;

    public ScanQRCode() {
    }

    /**
     * Leaves tips2 and action null and type 0.
     */
    public ScanQRCode(String title, String tips1) {
        this.title = title;
        this.tips1 = tips1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTips1() {
        return tips1;
    }

    public void setTips1(String tips1) {
        this.tips1 = tips1;
    }

    public String getTips2() {
        return tips2;
    }

    public void setTips2(String tips2) {
        this.tips2 = tips2;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Title, tips1, tips2, action, then type: this order must match the reads in
        // ScanQRCode(Parcel). A field added in one place and not the other shifts every later
        // value.
        dest.writeString(this.title);
        dest.writeString(this.tips1);
        dest.writeString(this.tips2);
        dest.writeString(this.action);
        dest.writeInt(this.type);
    }

    protected ScanQRCode(Parcel in) {
        this.title = in.readString();
        this.tips1 = in.readString();
        this.tips2 = in.readString();
        this.action = in.readString();
        this.type = in.readInt();
    }

    /**
     * Android finds the Creator through this public static field named CREATOR; renaming it or
     * making it non-static breaks unparceling.
     */
    public static final Creator<ScanQRCode> CREATOR = new Creator<ScanQRCode>() {
        @Override
        public ScanQRCode createFromParcel(Parcel source) {
            return new ScanQRCode(source);
        }

        @Override
        public ScanQRCode[] newArray(int size) {
            // Returns an array of nulls that the framework fills.
            return new ScanQRCode[size];
        }
    };
}
