/*
 * Read-only holder for one recommended loan product. It has only getters, so display code reads
 * the name, logo, description, labels, loan amount with its hint, and the button text and target
 * from it.
 */
package im.fenqi.qumanfen.model;

import java.util.List;

/**
 * A recommended loan product; the button opens btnUrl.
 */
public class RecommendProduct {

    private String name;
    private String logoUrl;
    private String desc;
    /**
     * May be null as well as empty; CommonUtils.isCollectionEmpty treats both alike.
     */
    private List<String> labels;
    private String loan;
    private String loanHint;
    private String btnDesc;
    private String btnUrl;

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getLabels() {
        return labels;
    }

    public String getLoan() {
        return loan;
    }

    public String getLoanHint() {
        return loanHint;
    }

    public String getBtnDesc() {
        return btnDesc;
    }

    public String getBtnUrl() {
        return btnUrl;
    }
}
