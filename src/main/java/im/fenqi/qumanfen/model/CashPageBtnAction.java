/*
 * Read-only pair of a button action's type and value. Neither field has a setter, so both read as
 * null when unset.
 */
package im.fenqi.qumanfen.model;

/**
 * What a card button does: type "url" opens value as a page, "alert" shows it in a dialog, any
 * other type shows it as a toast.
 */
public class CashPageBtnAction {

    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
