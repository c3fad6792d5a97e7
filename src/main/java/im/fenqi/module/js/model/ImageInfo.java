/*
 * Holds one image URL decoded from page JSON; a missing url key makes DecodeFromJson throw
 * JSONException.
 */
package im.fenqi.module.js.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面要显示的图片：{"url":...}
 */
public class ImageInfo {
    private String url;

    public String getUrl() {
        return url;
    }

    public static ImageInfo DecodeFromJson(JSONObject json) throws JSONException {
        ImageInfo info = new ImageInfo();
        info.url = json.getString("url");
        return info;
    }
}
