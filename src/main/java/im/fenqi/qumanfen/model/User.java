/*
 * Mutable holder for the signed-in user. The login fills the first four fields, and the profile
 * answers fill the rest.
 */
package im.fenqi.qumanfen.model;

/**
 * The signed-in user: the login fills id, token, mobile and tag; the profile answers add the
 * rest. Saved as JSON by AccountManager.
 */
public class User {

    /**
     * DeviceUtils.loginDeviceInfo copies id and mobile from here into the posted DeviceInfo.
     */
    private String id;
    private String accessToken;
    private String mobile;
    private String userTag;
    private String appId;
    private String name;
    /**
     * Has a getter but no setter, so the value only comes from outside the setters, as with the
     * stored JSON.
     */
    private String idNumber;
    /**
     * Has a setter but no getter; the flag is kept in the object and its saved JSON but is not
     * read through this class.
     */
    private boolean directOpenAccountSucceed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setDirectOpenAccountSucceed(boolean directOpenAccountSucceed) {
        this.directOpenAccountSucceed = directOpenAccountSucceed;
    }
}
