/*
 * Carries a user's level, experience counts, title, avatar URL and multiplier text, and copies
 * them through a Parcel so instances can be passed in Android Intents and Bundles. All values are
 * stored as given. The class computes nothing from them, so any relation between currentExp and
 * the floor and ceiling values is up to whoever fills the object.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserLevelInfo implements Parcelable {
    private String userName;
    private int currentLevel;
    private int currentExp;
    private int currentLevelExpCeiling;
    private int currentLevelExpFloor;
    private String title;
    private String avatarUrl;
    /**
     * The multiplier is kept as a String rather than a number, so it is parcelled with writeString
     * and any parsing is left to the reader.
     */
    private String expMultiplier;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int getCurrentExp() {
        return currentExp;
    }

    public void setCurrentExp(int currentExp) {
        this.currentExp = currentExp;
    }

    public int getCurrentLevelExpCeiling() {
        return currentLevelExpCeiling;
    }

    public void setCurrentLevelExpCeiling(int currentLevelExpCeiling) {
        this.currentLevelExpCeiling = currentLevelExpCeiling;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getCurrentLevelExpFloor() {
        return currentLevelExpFloor;
    }

    public void setCurrentLevelExpFloor(int currentLevelExpFloor) {
        this.currentLevelExpFloor = currentLevelExpFloor;
    }

    public String getExpMultiplier() {
        return expMultiplier;
    }

    public void setExpMultiplier(String expMultiplier) {
        this.expMultiplier = expMultiplier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeInt(this.currentLevel);
        dest.writeInt(this.currentExp);
        dest.writeInt(this.currentLevelExpCeiling);
        dest.writeInt(this.currentLevelExpFloor);
        dest.writeString(this.title);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.expMultiplier);
    }

    public UserLevelInfo() {
    }

    /**
     * Reads values back by position. Swapping two readInt calls here would not fail; it would
     * silently exchange values such as currentLevelExpCeiling and currentLevelExpFloor.
     */
    protected UserLevelInfo(Parcel in) {
        this.userName = in.readString();
        this.currentLevel = in.readInt();
        this.currentExp = in.readInt();
        this.currentLevelExpCeiling = in.readInt();
        this.currentLevelExpFloor = in.readInt();
        this.title = in.readString();
        this.avatarUrl = in.readString();
        this.expMultiplier = in.readString();
    }

    /**
     * Parcelable requires this static field under the name CREATOR. Android looks it up to rebuild
     * single instances and arrays of UserLevelInfo from a Parcel.
     */
    public static final Parcelable.Creator<UserLevelInfo> CREATOR = new Parcelable.Creator<UserLevelInfo>() {
        @Override
        public UserLevelInfo createFromParcel(Parcel source) {
            return new UserLevelInfo(source);
        }

        @Override
        public UserLevelInfo[] newArray(int size) {
            return new UserLevelInfo[size];
        }
    };
}
