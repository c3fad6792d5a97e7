/*
 * Holds the page function name for the image chooser; a missing or null action decodes to null
 * instead of throwing, unlike the required keys of the other models.
 */
package im.fenqi.module.js.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面打开图片选择器的参数：{"action":...}，选择结果交给页面的action函数
 */
public class ImagesChooserInfo {
    private String action;

    public String getAction() {
        return action;
    }

    public static ImagesChooserInfo DecodeFromJson(JSONObject json) throws JSONException {
        ImagesChooserInfo info = new ImagesChooserInfo();
        info.action = json.isNull("action") ? null : json.getString("action");
        return info;
    }
}
