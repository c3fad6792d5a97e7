/*
 * Records the result of a Wx binding step for one appId and userId: either profile values copied
 * from a WxBindResp, or a skipped flag with no profile. The create factory applies this rule; the
 * setters and the Parcel constructor do not enforce it. Instances travel through a Parcel, and
 * toString prints every field.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WxUserInfo implements Parcelable {

    private String appId;
    private String userId;
    private String id;
    private String headImageUrl;
    private String nickName;
    private String unionId;
    private boolean skipped;

    /**
     * If skipped is true or data is null, id, headImageUrl, nickName and unionId stay null. For
     * example, create(a, u, resp, true) keeps only appId, userId and skipped even though resp is
     * given. The openid value from data is stored under id.
     */
    public static WxUserInfo create(String appId, String userId, WxBindResp data, boolean skipped) {
        WxUserInfo wxUserInfo = new WxUserInfo();
        wxUserInfo.setAppId(appId);
        wxUserInfo.setUserId(userId);
        wxUserInfo.setSkipped(skipped);
        if (!skipped && data != null) {
            wxUserInfo.setId(data.getOpenid());
            wxUserInfo.setHeadImageUrl(data.getHeadimgurl());
            wxUserInfo.setNickName(data.getNickname());
            wxUserInfo.setUnionId(data.getUnionid());
        }
        return wxUserInfo;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    @Override
    public String toString() {
        return "WxUserInfo{" +
                "appId='" + appId + '\'' +
                ", userId='" + userId + '\'' +
                ", id='" + id + '\'' +
                ", headImageUrl='" + headImageUrl + '\'' +
                ", nickName='" + nickName + '\'' +
                ", unionId='" + unionId + '\'' +
                ", skipped=" + skipped +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.userId);
        dest.writeString(this.id);
        dest.writeString(this.headImageUrl);
        dest.writeString(this.nickName);
        dest.writeString(this.unionId);
        // skipped is written as a single byte, 1 for true and 0 for false. The constructor below
        // treats any non-zero byte as true.
        dest.writeByte(this.skipped ? (byte) 1 : (byte) 0);
    }

    public WxUserInfo() {
    }

    /**
     * Reads the six strings and then the byte, in the order writeToParcel wrote them. Reordering
     * any line shifts every value after it.
     */
    protected WxUserInfo(Parcel in) {
        this.appId = in.readString();
        this.userId = in.readString();
        this.id = in.readString();
        this.headImageUrl = in.readString();
        this.nickName = in.readString();
        this.unionId = in.readString();
        this.skipped = in.readByte() != 0;
    }

    public static final Parcelable.Creator<WxUserInfo> CREATOR = new Parcelable.Creator<WxUserInfo>() {
        @Override
        public WxUserInfo createFromParcel(Parcel source) {
            return new WxUserInfo(source);
        }

        @Override
        public WxUserInfo[] newArray(int size) {
            return new WxUserInfo[size];
        }
    };
}
