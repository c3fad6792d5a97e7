/*
 * Read-only data for one cash home page card. There are no setters, so unset fields read as null,
 * or as 0 for id.
 */
package im.fenqi.qumanfen.model;

import java.util.List;

/**
 * One loan card of the cash home page. btnColor is a colour string such as "#RRGGBB".
 */
public class CashCardInfo {

    private int id;
    private String cardTitle;
    private String maxCredit;
    private String creditTitle;
    private String btnTitle;
    private String btnColor;
    /**
     * getDescriptions returns this list itself, not a copy, so a caller's changes to it show in
     * the card.
     */
    private List<String> descriptions;

    public int getId() {
        return id;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public String getMaxCredit() {
        return maxCredit;
    }

    public String getCreditTitle() {
        return creditTitle;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public String getBtnColor() {
        return btnColor;
    }

    public List<String> getDescriptions() {
        return descriptions;
    }
}
