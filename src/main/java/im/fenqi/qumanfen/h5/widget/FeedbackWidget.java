/*
 * Opens the feedback screen from a page. exec reads the callback from "action" and registers a
 * leave callback that calls it with null data. It then fills the default contact with the given
 * mobile or the signed-in user's mobile, adds the user id to extraInfo and opens the feedback
 * activity. A missing "action" throws before any FeedbackAPI call, so nothing is configured or
 * opened.
 */
package im.fenqi.qumanfen.h5.widget;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.h5.JsBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackWidget extends AbstractWidget {

    public FeedbackWidget(JsBridge host) {
        super(host);
    }

    @Override
    public int requestCode() {
        return 0;
    }

    @Override
    public void parseResult(int resultCode, Intent data) {

    }

    @Override
    public void exec(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String mobile = json.optString("mobile");
            JSONObject extInfo = json.optJSONObject("extraInfo");
            final String callback = json.getString("action");
            setCallbackName(callback);
            FeedbackAPI.addLeaveCallback(() -> exitCallback(callback));
            // An empty or missing mobile falls back to the current account's mobile.
            FeedbackAPI.setDefaultUserContactInfo(TextUtils.isEmpty(mobile) ? AccountManager.getUser().getMobile() : mobile);
            if (extInfo == null) {
                extInfo = new JSONObject();
            }
            try {
                // userId is added even to page-supplied extraInfo and replaces any value already
                // stored under that key.
                extInfo.put("userId", AccountManager.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FeedbackAPI.setAppExtInfo(extInfo);
            FeedbackAPI.openFeedbackActivity();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Object exitCallback(String callback) {
        AppLogger.d("FeedbackWidget", "exit feedback!");
        executeJs(callback, null);
        return null;
    }
}
