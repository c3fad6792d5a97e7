/*
 * Plain holder for an app update response: version name, version number, minimum version code,
 * download URL, force flag and description. Its only logic is the accessors and toString.
 */
package im.fenqi.qumanfen.model;

public class AppUpdateInfo {
    private String appVersion;
    /**
     * Both int fields read as 0 when the response does not set them.
     */
    private int appVersionNo;
    private int minVersionCode;
    private String appUrl;
    private boolean appForce;
    private String appUpdateDescription;
    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getAppVersionNo() {
        return appVersionNo;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public void setMinVersionCode(int minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public void setAppVersionNo(int appVersionNo) {
        this.appVersionNo = appVersionNo;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public boolean isAppForce() {
        return appForce;
    }

    public void setAppForce(boolean appForce) {
        this.appForce = appForce;
    }

    public String getAppUpdateDescription() {
        return appUpdateDescription;
    }

    public void setAppUpdateDescription(String appUpdateDescription) {
        this.appUpdateDescription = appUpdateDescription;
    }

    @Override
    public String toString() {
        // String fields are printed inside single quotes and numbers and the flag are printed
        // bare. For example, appVersion "1.2" prints as appVersion='1.2', and a null string prints
        // as 'null'.
        return "AppUpdateInfo{" +
                "appVersion='" + appVersion + '\'' +
                ", appVersionNo=" + appVersionNo +
                ", minVersionCode=" + minVersionCode +
                ", appUrl='" + appUrl + '\'' +
                ", appForce=" + appForce +
                ", appUpdateDescription='" + appUpdateDescription + '\'' +
                '}';
    }
}
