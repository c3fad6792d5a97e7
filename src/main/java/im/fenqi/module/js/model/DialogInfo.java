/*
 * Built from a page's JSON request, it carries the dialog text and the names of page functions to
 * run. The button handlers turn a function name into a call and send it through the listener.
 */
package im.fenqi.module.js.model;

import android.text.TextUtils;

import im.fenqi.module.js.JsCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面请求的对话框：{"type":..., "message":..., "okAction":..., "cancelAction":...}，
 * 按钮点击时调用页面的对应函数
 */
public class DialogInfo {
    private String type;
    private String message;
    private String okAction;
    private String cancelAction;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    // 确定按钮
    public void onClickOkButton(JsCallbackListener listener) {
        callAction(listener, okAction);
    }

    // 取消按钮，取消对话框也走这里
    public void onClickCancelButton(JsCallbackListener listener) {
        callAction(listener, cancelAction);
    }

    /**
     * Nothing runs when the listener is null or the action is null or empty; otherwise an action
     * "onOk" becomes the script "onOk()".
     */
    private static void callAction(JsCallbackListener listener, String action) {
        if (listener != null && !TextUtils.isEmpty(action)) {
            listener.executeJs(action + "()");
        }
    }

    public static DialogInfo DecodeFromJson(JSONObject json) throws JSONException {
        DialogInfo info = new DialogInfo();
        // message is required, so a missing message key throws JSONException and no dialog is
        // built, while the other three keys fall back to null.
        info.setMessage(json.getString("message"));
        info.type = json.isNull("type") ? null : json.getString("type");
        info.okAction = json.isNull("okAction") ? null : json.getString("okAction");
        info.cancelAction = json.isNull("cancelAction") ? null : json.getString("cancelAction");
        return info;
    }
}
