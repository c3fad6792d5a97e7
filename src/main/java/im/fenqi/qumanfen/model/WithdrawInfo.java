/*
 * Holds a withdrawal check result, made up of an int checkStatus, an appId and two URLs. The
 * STATUS_ constants are the values to compare checkStatus against.
 */
package im.fenqi.qumanfen.model;

public class WithdrawInfo {

    /**
     * 需要评估
     */
    public static final int STATUS_NEED_EXTRA_STEP = 100;

    /**
     * 不符合提供服务
     */
    public static final int STATUS_LIMIT = 200;

    /**
     * 审核成功
     */
    public static final int STATUS_SUCCESS = 0;

    /**
     * 不提供服务
     */
    public static final int STATUS_NO_SERVICE = 300;
    /**
     * 不符合并推荐其他产品
     */
    public static final int STATUS_RECOMMEND = 900;

    /**
     * An int field starts at 0, so an instance whose status was never set reads as STATUS_SUCCESS.
     * Values other than the five constants are stored as they are.
     */
    private int checkStatus;
    private String viewUrl;
    private String appId;
    private String loanUrl;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public String getLoanUrl() {
        return loanUrl;
    }

    public void setLoanUrl(String loanUrl) {
        this.loanUrl = loanUrl;
    }
}
