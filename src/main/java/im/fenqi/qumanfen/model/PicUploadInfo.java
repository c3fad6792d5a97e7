/*
 * Bundles a user id, an app id, a picture type, a photo content string and a re-upload flag for
 * sending a picture, and passes them between components as a Parcelable. The create factory fills
 * these from a User, an EnumType and a file path, reading the file through FileStrUtils. The
 * parcel constructor reads the fields in the order writeToParcel writes them.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.common.utils.FileStrUtils;

public class PicUploadInfo implements Parcelable {

    private String appId;
    private String userId;
    private String photo;
    private int type;
    /**
     * Defaults to false. create never sets it, so only setReUpload or a parcel turns it on.
     */
    private boolean reUpload;

    public PicUploadInfo() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isReUpload() {
        return reUpload;
    }

    public void setReUpload(boolean reUpload) {
        this.reUpload = reUpload;
    }

    @Override
    public String toString() {
        // Includes the full photo string, so the output grows with whatever getFileStr returned.
        return "PicUploadInfo{" +
                "appId='" + appId + '\'' +
                ", userId='" + userId + '\'' +
                ", photo='" + photo + '\'' +
                ", type=" + type +
                ", reUpload=" + reUpload +
                '}';
    }

    public static PicUploadInfo create(User user, EnumType type, String photoFilePath) {
        // A null user or type yields null instead of a half-built object. A null path is not
        // checked here and goes straight to FileStrUtils.
        if (user == null || type == null) {
            return null;
        }
        PicUploadInfo picUploadInfo = new PicUploadInfo();
        picUploadInfo.setUserId(user.getId());
        picUploadInfo.setAppId(user.getAppId());
        picUploadInfo.setType(type.getValue());
        // A read failure is printed and swallowed: the object is still returned with the ids and
        // type set, but with photo left null.
        try {
            String photoStr = FileStrUtils.getFileStr(photoFilePath);
            picUploadInfo.setPhoto(photoStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return picUploadInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.userId);
        dest.writeString(this.photo);
        dest.writeInt(this.type);
        dest.writeByte(this.reUpload ? (byte) 1 : (byte) 0);
    }

    protected PicUploadInfo(Parcel in) {
        this.appId = in.readString();
        this.userId = in.readString();
        this.photo = in.readString();
        this.type = in.readInt();
        this.reUpload = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PicUploadInfo> CREATOR = new Parcelable.Creator<PicUploadInfo>() {
        @Override
        public PicUploadInfo createFromParcel(Parcel source) {
            return new PicUploadInfo(source);
        }

        @Override
        public PicUploadInfo[] newArray(int size) {
            return new PicUploadInfo[size];
        }
    };
}
