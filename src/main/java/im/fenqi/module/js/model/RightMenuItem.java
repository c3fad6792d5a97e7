/*
 * Menu entry decoded from page JSON. label is required and a missing label throws JSONException,
 * while action may be absent.
 */
package im.fenqi.module.js.model;

import android.text.TextUtils;

import im.fenqi.module.js.JsCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面添加的右上角菜单：{"label":..., "action":...}，点击时调用页面的action函数
 */
public class RightMenuItem {
    private String label;
    private String action;

    public String getLabel() {
        return label;
    }

    public void onItemClick(JsCallbackListener listener) {
        if (listener != null && !TextUtils.isEmpty(action)) {
            // An item without an action does nothing when clicked; action "share" runs "share()"
            // in the page.
            listener.executeJs(action + "()");
        }
    }

    public static RightMenuItem DecodeFromJson(JSONObject json) throws JSONException {
        RightMenuItem item = new RightMenuItem();
        item.label = json.getString("label");
        item.action = json.isNull("action") ? null : json.getString("action");
        return item;
    }
}
