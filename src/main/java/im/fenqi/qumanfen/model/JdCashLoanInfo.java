/*
 * Holds a cash-loan summary as plain fields behind getters and setters: the card, default and
 * minimum loan amounts, available and total figures, a repayment flag, and two lists of entries.
 * No method computes or checks anything, so values such as available versus total are only as
 * consistent as whatever code sets them.
 */
package im.fenqi.qumanfen.model;

import java.util.List;

public class JdCashLoanInfo {

    private CashCardInfo card;
    private double defaultLoan;
    /**
     * Both list fields use the JdEntryListInfo wrapper and differ only in element type,
     * PrivilegeInfo here and RecommendProduct below. Either may be null until it is set.
     */
    private List<JdEntryListInfo<PrivilegeInfo>> privilege;
    private List<JdEntryListInfo<RecommendProduct>> recommend;
    /**
     * Kept as an int while the other amounts are doubles, so a fractional minimum cannot be stored
     * here.
     */
    private int minLoan;
    private boolean repaymentFlag;
    private double available;
    private double total;

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getAvailable() {
        return available;
    }

    public void setAvailable(double available) {
        this.available = available;
    }

    public boolean isRepaymentFlag() {
        return repaymentFlag;
    }

    public void setRepaymentFlag(boolean repaymentFlag) {
        this.repaymentFlag = repaymentFlag;
    }

    public int getMinLoan() {
        return minLoan;
    }

    public void setMinLoan(int minLoan) {
        this.minLoan = minLoan;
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

    public double getDefaultLoan() {
        return defaultLoan;
    }

    public void setDefaultLoan(double defaultLoan) {
        this.defaultLoan = defaultLoan;
    }

    public CashCardInfo getCard() {
        return card;
    }

    public void setCard(CashCardInfo card) {
        this.card = card;
    }
}
