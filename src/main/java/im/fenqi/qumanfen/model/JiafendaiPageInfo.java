/*
 * Carries a show flag and two URL strings with plain accessors. Nothing links the flag to the
 * URLs, so callers decide what the flag gates.
 */
package im.fenqi.qumanfen.model;

public class JiafendaiPageInfo {

    private boolean showFlag;
    private String   loanMarketUrl;
    private String   jiafendaiUrl;

    /**
     * Leaves showFlag false and both URLs null until the setters run.
     */
    public JiafendaiPageInfo() {

    }


    public boolean isShowFlag() {
        return showFlag;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    public String getLoanMarketUrl() {
        return loanMarketUrl;
    }

    public void setLoanMarketUrl(String loanMarketUrl) {
        this.loanMarketUrl = loanMarketUrl;
    }

    public String getJiafendaiUrl() {
        return jiafendaiUrl;
    }

    public void setJiafendaiUrl(String jiafendaiUrl) {
        this.jiafendaiUrl = jiafendaiUrl;
    }
}
