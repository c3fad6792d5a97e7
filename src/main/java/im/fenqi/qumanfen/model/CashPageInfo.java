/*
 * Data for the withdrawal page: a raw status code, credit amounts, loan limits and step, cards,
 * tabs, recommended products, privileges and the button text. getMainStatus turns the raw status
 * code into one of the five STATUS_ constants. The rest of the class is plain accessors.
 */
package im.fenqi.qumanfen.model;

import java.util.List;

/**
 * 提现页用户信息
 */

public class CashPageInfo {
    /**
     * The STATUS_ constants are what getMainStatus returns, not values stored in the status field.
     * The field holds the raw codes 0, 50, 60, -20 and others.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_APPLYING = 1;
    public static final int STATUS_SUCCESS = 2;    // 提现成功
    public static final int STATUS_HALF_FAILURE = 3; // 提现失败可重试
    public static final int STATUS_FULL_FAILURE = 4; // 提现失败不可重试

    /**
     * Raw code from the response; read it through getMainStatus when choosing page state.
     */
    private int status;
    // 提现页状态参数

    private String appId;

    private double totalCredit;    // 总授信
    private double availableCredit;// 剩余授信
    private double minLoan;        // 最小提现额度
    private double defaultLoan;    // 默认提现额度
    private String loanHint;
    private String loanTip;
    private int step;                // 步长
    private boolean withdrawable;   // 是否可以提现,

    private List<CashCardInfo> cards;

    private List<TopTabInfo> tabs;

    private List<JdEntryListInfo<RecommendProduct>> recommend; // 推荐产品
    private List<JdEntryListInfo<PrivilegeInfo>> privilege;// 商城特权

    // 提现页底部button 文案
    private String btnDesc;

    public List<TopTabInfo> getTabs() {
        return tabs;
    }

    public void setTabs(List<TopTabInfo> tabs) {
        this.tabs = tabs;
    }

    public List<JdEntryListInfo<RecommendProduct>> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<JdEntryListInfo<RecommendProduct>> recommend) {
        this.recommend = recommend;
    }

    public List<JdEntryListInfo<PrivilegeInfo>> getPrivilege() {
        return privilege;
    }

    public void setPrivilege(List<JdEntryListInfo<PrivilegeInfo>> privilege) {
        this.privilege = privilege;
    }

    public String getBtnDesc() {
        return btnDesc;
    }

    public void setBtnDesc(String btnDesc) {
        this.btnDesc = btnDesc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public double getTotalCredit() {
        return totalCredit;
    }

    public void setTotalCredit(double totalCredit) {
        this.totalCredit = totalCredit;
    }

    public double getAvailableCredit() {
        return availableCredit;
    }

    public void setAvailableCredit(double availableCredit) {
        this.availableCredit = availableCredit;
    }

    public double getMinLoan() {
        return minLoan;
    }

    public void setMinLoan(double minLoan) {
        this.minLoan = minLoan;
    }

    public double getDefaultLoan() {
        return defaultLoan;
    }

    public void setDefaultLoan(double defaultLoan) {
        this.defaultLoan = defaultLoan;
    }

    public String getLoanHint() {
        return loanHint;
    }

    public void setLoanHint(String loanHint) {
        this.loanHint = loanHint;
    }

    public String getLoanTip() {
        return loanTip;
    }

    public void setLoanTip(String loanTip) {
        this.loanTip = loanTip;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public boolean isWithdrawable() {
        return withdrawable;
    }

    public void setWithdrawable(boolean withdrawable) {
        this.withdrawable = withdrawable;
    }

    public List<CashCardInfo> getCards() {
        return cards;
    }

    public void setCards(List<CashCardInfo> cards) {
        this.cards = cards;
    }

    /**
     * 60 maps to 3, 50 to 2, -20 to 4 and 0 to 0, and every other code maps to STATUS_APPLYING
     * (1). For example, a raw 2 yields STATUS_APPLYING and not STATUS_SUCCESS, even though
     * STATUS_SUCCESS equals 2. Only 0 maps to the constant with its own value.
     */
    public int getMainStatus() {
        switch (status) {
            case 60:
                return STATUS_HALF_FAILURE;
            case 50:
                return STATUS_SUCCESS;
            case -20:
                return STATUS_FULL_FAILURE;
            case 0:
                return STATUS_NEW;
            default:
                return STATUS_APPLYING;
        }
    }
}
