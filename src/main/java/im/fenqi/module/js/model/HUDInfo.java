/*
 * Carries the content of a hybrid-page HUD (a type code, a message and a mask flag), built either
 * through the Error and Loading factories or by decoding a JSON object whose string type is mapped
 * to one of the int constants. Equality compares only type and message.
 */
package im.fenqi.module.js.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HUDInfo {
    /**
     * Type codes stored in type; DecodeFromJson yields -1 for any string it does not recognise, so
     * type can hold a value outside these five.
     */
    public static final int LOADING = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;
    public static final int NOTICE = 3;
    public static final int LINK_TEL = 4;

    private int type;
    private String message;
    private boolean mask;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isMask() {
        return mask;
    }

    public void setMask(boolean mask) {
        this.mask = mask;
    }

    /**
     * Mask stays at its default false here and in Loading.
     */
    public static HUDInfo Error(String message) {
        HUDInfo hudInfo = new HUDInfo();
        hudInfo.setType(ERROR);
        hudInfo.setMessage(message);
        return hudInfo;
    }

    public static HUDInfo Loading(String message) {
        HUDInfo hudInfo = new HUDInfo();
        hudInfo.setType(LOADING);
        hudInfo.setMessage(message);
        return hudInfo;
    }

    /**
     * Both message and type are read with getString, so a missing key throws JSONException, while
     * mask is optional. For example {"type":"tel","message":"call"} gives type LINK_TEL (4) and
     * mask false.
     */
    public static HUDInfo DecodeFromJson(JSONObject json) throws JSONException {
        HUDInfo hudInfo = new HUDInfo();
        hudInfo.setMessage(json.getString("message"));

        int type;
        switch (json.getString("type")) {
            case "loading":
                type = LOADING;
                break;
            case "success":
                type = SUCCESS;
                break;
            case "error":
                type = ERROR;
                break;
            case "notice":
                type = NOTICE;
                break;
            case "tel":
                type = LINK_TEL;
                break;
            default:
                type = -1;
        }
        hudInfo.setType(type);
        hudInfo.setMask(json.optBoolean("mask", false));
        return hudInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof HUDInfo)) {
            return false;
        }

        HUDInfo info = (HUDInfo) o;
        return (info.getType() == getType()) && ((info.getMessage() == null && getMessage() == null)
                || (info.getMessage() != null && info.getMessage().equals(getMessage())));
    }
}
