/*
 * Read-only share request that a page hands to the app. The type picks between WeChat sharing and
 * a QR code, and action names the reply the page expects.
 */
package im.fenqi.qumanfen.model;

/**
 * A page's share request: type 0 and 1 share webUrl to WeChat with title, desc and the picture
 * at picUrl; type 2 shows webUrl as a QR code. action names the page's answer.
 */
public class Share {

    private String action;
    /**
     * The class defines no behavior for values other than 0, 1 and 2; the code that reads it
     * decides how those are handled.
     */
    private int type;
    private String title;
    private String desc;
    private String picUrl;
    private String webUrl;

    public String getAction() {
        return action;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
