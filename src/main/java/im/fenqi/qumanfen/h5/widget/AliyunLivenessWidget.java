/*
 * Runs a face-liveness check for a web page. exec reads token, ticket and action from the page's
 * JSON and asks for the camera permission. Once the permission is granted it starts RPSDK, turns
 * the audit outcome into a number, and sends that number with the ticket to the page callback
 * named by action. A parse error shows a toast; an error in the permission stream is only logged.
 */
package im.fenqi.qumanfen.h5.widget;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.security.rp.RPSDK;
import com.google.gson.JsonObject;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.activity.BaseActivity;
import im.fenqi.qumanfen.h5.JsBridge;
import im.fenqi.qumanfen.util.PermissionUtils;

import org.json.JSONObject;

public class AliyunLivenessWidget extends AbstractWidget {

    public AliyunLivenessWidget(JsBridge host) {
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
            // getString throws when a key is missing, so all three keys are required, and a
            // missing one ends in the catch below.
            final String token = json.getString("token");
            final String ticket = json.getString("ticket");
            final String callback = json.getString("action");
            BaseActivity activity = getFragment().getBaseActivity();
            // The page gets no answer unless the permission stream delivers a result, that result
            // is granted and RPSDK reports back.
            PermissionUtils.handle(activity, new String[]{Manifest.permission.CAMERA}).subscribe(
                    result -> startLiveness(token, activity, ticket, callback, result), AliyunLivenessWidget::logError);
        } catch (Exception e) {
            // The toast shows the exception text after the prefix, for example a missing "ticket"
            // key or a null fragment.
            showToast("callAliyunLiveness:" + e.toString());
        }
    }

    //启动刷脸服务
    private void startLiveness(String token, BaseActivity activity, String ticket, String callback, Integer result) {
        // On a denied permission the method returns quietly and no callback reaches the page.
        if (result == PackageManager.PERMISSION_GRANTED) {
            RPSDK.start(token, activity, audit -> sendLivenessResult(ticket, callback, audit));
        }
    }

    //刷脸结果回调后的操作
    private void sendLivenessResult(String ticket, String callback, RPSDK.AUDIT audit) {

        int state;
        // Page result codes: AUDIT_PASS 2, AUDIT_FAIL 1, AUDIT_IN_AUDIT 0, AUDIT_NOT -1,
        // AUDIT_EXCEPTION -2, and 10 for any other value.
        switch (audit) {
            //刷脸认证通过
            case AUDIT_PASS:
                state = 2;
                break;
            //认证未通过
            case AUDIT_FAIL:
                state = 1;
                break;
            case AUDIT_NOT:
                state = -1;
                break;
            case AUDIT_EXCEPTION:
                state = -2;
                break;
            case AUDIT_IN_AUDIT:
                state = 0;
                break;
            default:
                state = 10;
                break;
        }

        JsonObject json = new JsonObject();
        json.addProperty("ticket", ticket);
        json.addProperty("result", state);

        // For example, a pass for ticket "t" sends {"ticket":"t","result":2} to the callback named
        // by action.
        executeJs(callback, json.toString());

    }

    private static void logError(Throwable e) {
        AppLogger.e("AliyunLivenessWidget", e);
    }
}
