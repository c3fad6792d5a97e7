/*
 * Configures the texts of an OCR scan screen for an ID card side or a bank card, and passes the
 * configuration between components as a Parcelable. The two static factories set a title and a
 * first tip from the app's string resources, chosen by scan type. tip2, button and action stay
 * null unless they are set afterwards. Because the factories call App.getInstance(), the
 * application instance must exist before they run.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * OCR扫描界面的配置
 */
public class OcrConfigInfo implements Parcelable {
    /**
     * 身份证正面扫描类型
     */
    public static final String TYPE_ID_FRONT = "idFront";
    /**
     * 身份证反面扫描类型
     */
    public static final String TYPE_ID_BACK = "idBack";
    /**
     * 银行卡扫描类型
     */
    public static final String TYPE_BANKCARD = "bankcard";

    /**
     * Source retention drops this annotation after compilation. It also declares no list of
     * allowed values, so it marks scan-type parameters for readers rather than checking them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScanType {
    }

    /**
     * 扫描界面的标题
     */
    private String title;
    /**
     * 描述文字
     */
    private String tip1;
    /**
     * 第二个描述文字
     */
    private String tip2;
    /**
     * 按钮文字
     */
    private String button;
    /**
     * {@link ScanType}
     */
    private String type;
    /**
     * No factory here sets this field, so it stays null unless it is assigned through setAction or
     * read from a parcel.
     */
    private String action;

    /**
     * Only the type is set here; every text field starts null.
     */
    public OcrConfigInfo(@ScanType String scanType) {
        type = scanType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTip1() {
        return tip1;
    }

    public void setTip1(String tip1) {
        this.tip1 = tip1;
    }

    public String getTip2() {
        return tip2;
    }

    public void setTip2(String tip2) {
        this.tip2 = tip2;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    /**
     * Builds a bank-card config with TYPE_BANKCARD, a title and one tip; tip2 is left null.
     */
    public static OcrConfigInfo createBankcardConfigInfo() {
        OcrConfigInfo ocrConfigInfo = new OcrConfigInfo(TYPE_BANKCARD);
        ocrConfigInfo.setTitle(App.getInstance().getString(R.string.scan_bankcard));
        ocrConfigInfo.setTip1(App.getInstance().getString(R.string.scan_bankcard_front_info));
        return ocrConfigInfo;
    }

    public static OcrConfigInfo createIdCardConfigInfo(@ScanType String type) {
        OcrConfigInfo ocrConfigInfo = new OcrConfigInfo(type);
        // Only an exact TYPE_ID_FRONT selects the front texts. Any other value, including null or
        // TYPE_BANKCARD, gets the back-side texts while keeping that value as the type.
        if (TYPE_ID_FRONT.equals(type)) {
            ocrConfigInfo.setTitle(App.getInstance().getString(R.string.id_front));
            ocrConfigInfo.setTip1(App.getInstance().getString(R.string.id_front_ocr_tip));
        } else {
            ocrConfigInfo.setTitle(App.getInstance().getString(R.string.id_back));
            ocrConfigInfo.setTip1(App.getInstance().getString(R.string.id_back_ocr_tip));
        }
        return ocrConfigInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.tip1);
        dest.writeString(this.tip2);
        dest.writeString(this.button);
        dest.writeString(this.type);
        dest.writeString(this.action);
    }

    /**
     * Reads the six strings in the same order writeToParcel writes them and bypasses the public
     * constructor, so type comes straight from the parcel.
     */
    protected OcrConfigInfo(Parcel in) {
        this.title = in.readString();
        this.tip1 = in.readString();
        this.tip2 = in.readString();
        this.button = in.readString();
        this.type = in.readString();
        this.action = in.readString();
    }

    public static final Creator<OcrConfigInfo> CREATOR = new Creator<OcrConfigInfo>() {
        @Override
        public OcrConfigInfo createFromParcel(Parcel source) {
            return new OcrConfigInfo(source);
        }

        @Override
        public OcrConfigInfo[] newArray(int size) {
            return new OcrConfigInfo[size];
        }
    };
}
