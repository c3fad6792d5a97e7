/*
 * Holds a status string with its description, appId and viewUrl. getMianStatus turns that string
 * into one of the five STATUS_ ints declared here.
 */
package im.fenqi.qumanfen.model;

public class UserStatus {

    public static final int STATUS_SUCCESS = 2;

    public static final int STATUS_APPLYING = 1;

    public static final int STATUS_NEW = 0;

    public static final int STATUS_FULL_FAILURE = 4;

    public static final int STATUS_HALF_FAILURE = 3;

    private String status;
    private String desc;
    private String appId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    private String viewUrl;

    /**
     * 根据status->前端status   0-初次登陆（首页） 1-审核中（审核结果页） 2-审核通过（审核结果页） 3-半通过（审核结果页） 4-全不通过（审核结果页）
     */
    public int getMianStatus() {
        switch (status) {
            case "60": // 半通过
                return STATUS_HALF_FAILURE;
            case "0": // 未认证
                return STATUS_NEW;
            case "50": // 完全通过
                return STATUS_SUCCESS;
            case "-20": // 完全未通过
                return STATUS_FULL_FAILURE;
            default: // 审核中
                return STATUS_APPLYING;

        }
    }
}
