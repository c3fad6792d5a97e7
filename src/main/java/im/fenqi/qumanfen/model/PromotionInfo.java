/*
 * Holds two URL strings, one for an alert and one for a direct link, plus a description, with
 * plain accessors and no logic tying them together.
 */
package im.fenqi.qumanfen.model;

public class PromotionInfo {

    private String alertUrl;
    private String directUrl;
    private String desc;

    public String getAlertUrl() {
        return alertUrl;
    }

    public void setAlertUrl(String alertUrl) {
        this.alertUrl = alertUrl;
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public void setDirectUrl(String directUrl) {
        this.directUrl = directUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
