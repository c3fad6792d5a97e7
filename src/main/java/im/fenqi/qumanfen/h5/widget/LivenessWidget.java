/*
 * Runs a face liveness check for a page. exec asks for the camera permission first;
 * checkPermission then reads the action list, timeout and action name, and on a grant runs the
 * network authorization before startLiveness launches LivenessActivity with those parameters.
 * parseResult reads the LivenessResult parcelable, prefixes each image with a JPEG data-URL
 * header, serializes the result with Gson and sends it to the callback id. A denied permission, a
 * failed or erroring auth, a cancelled activity or a missing result answers {"success":false}
 * through sendFailure. Each answer is followed by finish, except when no callback id is set.
 */
package im.fenqi.qumanfen.h5.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.megvii.livenesslib.model.LivenessParams;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.LivenessActivity;
import im.fenqi.qumanfen.h5.JsBridge;
import im.fenqi.qumanfen.model.LivenessResult;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.util.GsonUtils;
import im.fenqi.qumanfen.util.IdCardScanHelper;
import im.fenqi.qumanfen.util.PermissionUtils;
import im.fenqi.qumanfen.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivenessWidget extends BaseWidget {

    public LivenessWidget(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    public void parseResult(int resultCode, Intent data) {
        String callbackId = getCallbackId();
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            sendFailure();
            return;
        }
        // A RESULT_OK intent without the liveness_result parcelable is still treated as a failure.
        LivenessResult livenessResult = data.getParcelableExtra("liveness_result");
        if (livenessResult == null) {
            sendFailure();
            return;
        }
        HashMap<String, String> images = livenessResult.getImages();
        // 添加前缀
        if (images != null) {
            // A new map replaces the old one, keeping each key and prefixing its value. For
            // example, a value "abc" becomes "data:image/jpeg;base64,abc".
            HashMap<String, String> newImages = new HashMap<>();
            for (Map.Entry<String, String> entry : images.entrySet()) {
                String result = entry.getValue();
                result = "data:image/jpeg;base64," + result;
                newImages.put(entry.getKey(), result);
            }
            livenessResult.setImages(newImages);
        }
        String result = GsonUtils.toJson(livenessResult);
        AppLogger.json("liveness ", result);
        callJs(callbackId, result);
        finish();
    }

    @Override
    public void exec(String args) {

        // The arguments are parsed only after the permission answer. A JSONException thrown in
        // checkPermission ends up in the error consumer, which reports it rather than answering
        // the callback.
        PermissionUtils.handle(getFragment().getActivity(), new String[]{Manifest.permission.CAMERA})
                .subscribe(
                        result -> checkPermission(args, result),
                        e -> onIdentifyError(e)
                );
    }

    private void checkPermission(String args, Integer result) throws JSONException {
        JSONObject params = new JSONObject(args);
        JSONArray actions = params.getJSONArray("actions");
        List<Integer> actionSequence = new ArrayList<>();
        // Array order is kept, so the page sets the order of the actions in the check.
        for (int i = 0; i < actions.length(); i++) {
            actionSequence.add(actions.getInt(i));
        }
        int timeout = params.getInt("timeout");
        setAction(params.getString("action"));
        // Parsing happens before this check, so malformed arguments are reported as errors even
        // when the camera is denied.
        if (result != PackageManager.PERMISSION_GRANTED) {
            sendFailure();
            return;
        }
        IdCardScanHelper
                .authFromNetwork(App.getInstance(), true)
                .compose(RxTransformers.doApi(getFragment()))
                .compose(RxTransformers.loading(getFragment()))
                .subscribe(val -> startLiveness(actionSequence, timeout, val),
                        this::onAuthError);
    }

    private void startLiveness(List<Integer> actionSequence, int timeout, Boolean val) {
        if (val) {
            LivenessParams livenessParams = new LivenessParams();
            livenessParams.setActionSequence(actionSequence);
            // The page's timeout number is passed unchanged to setTimeoutSeconds.
            livenessParams.setTimeoutSeconds(timeout);

            startActivityForResult(LivenessActivity.getNewIntent(livenessParams), requestCode());
        } else {
            ToastUtils.show(R.string.error_faceid_liveness_auth_failed);
            sendFailure();
        }
    }

    private void onAuthError(Throwable throwable) {
        sendFailure();
    }

    /**
     * Reports the failure without calling the page or finishing.
     */
    private void onIdentifyError(Throwable throwable) {
        reportError("faceppFaceIdentify:" + throwable.toString());
    }

    private void sendFailure() {
        String callbackId = getCallbackId();
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        String json = "{\"success\":false}";
        callJs(callbackId, json);
        finish();
    }

    @Override
    public int requestCode() {
        return 2010;
    }

}
