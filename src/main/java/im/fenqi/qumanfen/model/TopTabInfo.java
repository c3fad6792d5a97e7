/*
 * Plain holder for one tab's title and description, plus the amount bounds, default amount, step
 * and scrolling tip text that go with it. Every value is stored exactly as given and nothing is
 * derived.
 */
package im.fenqi.qumanfen.model;

public class TopTabInfo {
    private String tabTitle;//标题
    private String tabDesc;//简介
    
    private String loanDesc;//额度标题
    private double maxLoan;//最大可贷额度
    private double minLoan ;//最小可贷额度
    private String loanTip;//滚动标题的内容

    private double defaultLoan;//默认额度

    /**
     * Nothing here checks step against the range or keeps minLoan <= defaultLoan <= maxLoan.
     * Doubles and step that were never set read as 0.
     */
    private int step;//设置步数

    public String getTabTitle() {
        return tabTitle;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    public String getTabDesc() {
        return tabDesc;
    }

    public void setTabDesc(String tabDesc) {
        this.tabDesc = tabDesc;
    }

    public String getLoanDesc() {
        return loanDesc;
    }

    public void setLoanDesc(String loanDesc) {
        this.loanDesc = loanDesc;
    }

    public double getMaxLoan() {
        return maxLoan;
    }

    public void setMaxLoan(double maxLoan) {
        this.maxLoan = maxLoan;
    }

    public double getMinLoan() {
        return minLoan;
    }

    public void setMinLoan(double minLoan) {
        this.minLoan = minLoan;
    }

    public String getLoanTip() {
        return loanTip;
    }

    public void setLoanTip(String loanTip) {
        this.loanTip = loanTip;
    }

    public double getDefaultLoan() {
        return defaultLoan;
    }

    public void setDefaultLoan(double defaultLoan) {
        this.defaultLoan = defaultLoan;
    }
    
    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
