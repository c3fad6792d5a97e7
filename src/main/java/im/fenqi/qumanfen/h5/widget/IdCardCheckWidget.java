/*
 * Handles a page request to scan one side of an ID card. exec reads the action and side, asks for
 * the camera permission, runs the IdCardScanHelper network authorization with the fragment's doApi
 * and loading transformers, and on success launches IDCardScanActivity for a result. parseResult
 * turns the returned extras into a JSON object carrying base64 data URLs for the cropped card and
 * the portrait. A denied permission, a failed or erroring auth, or a cancelled scan goes through
 * sendFailure instead. Both answers go to the stored callback id and then call finish, and both
 * return silently when no callback id is set.
 */
package im.fenqi.qumanfen.h5.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.FileStrUtils;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.IDCardScanActivity;
import im.fenqi.qumanfen.core.ServiceBootstrap;
import im.fenqi.qumanfen.fragment.BasePageFragment;
import im.fenqi.qumanfen.h5.JsBridge;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.util.IdCardScanHelper;
import im.fenqi.qumanfen.util.PermissionUtils;
import im.fenqi.qumanfen.util.ToastUtils;

import org.json.JSONObject;

public class IdCardCheckWidget extends BaseWidget {

    public IdCardCheckWidget(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    public void parseResult(int resultCode, Intent data) {
        String callbackId = getCallbackId();
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        // A cancelled scan and a missing intent both count as failure. A RESULT_OK intent whose
        // isValid is false is still sent as a normal result with success false.
        if (resultCode != Activity.RESULT_OK || data == null) {
            sendFailure();
            return;
        }

        boolean success = data.getBooleanExtra("isValid", false);
        // frontSide defaults to true when the activity did not set isFront.
        boolean frontSide = data.getBooleanExtra("isFront", true);
        JSONObject result = new JSONObject();
        String cropIDCardImg = data.getStringExtra("cropIdcardImg");
        String portraitImg = data.getStringExtra("portraitImg");
        try {
            result.put("success", success);
            result.put("frontSide", frontSide);
            // The same base64 card image goes under both image and cardImage. Each image is added
            // only when the activity returned a non-empty path, so a result may carry neither.
            if (!TextUtils.isEmpty(cropIDCardImg)) {
                String cardImgBase64 = FileStrUtils.getFileStr(cropIDCardImg);
                result.put("image", "data:image/jpeg;base64," + cardImgBase64);
                result.put("cardImage", "data:image/jpeg;base64," + cardImgBase64);
            }
            if (!TextUtils.isEmpty(portraitImg)) {
                String portraitImgBase64 = FileStrUtils.getFileStr(portraitImg);
                result.put("portraitImage", "data:image/jpeg;base64," + portraitImgBase64);
            }
        } catch (Exception e) {
            AppLogger.e("IdcardCheckWidget", e);
        }

        String res = result.toString();
        AppLogger.json("faceId ", res);
        callJs(callbackId, res);
        finish();
    }

    @Override
    public void exec(String args) {
        try {
            JSONObject params = new JSONObject(args);
            // getString and getBoolean throw when action or frontSide is missing; the catch
            // reports the error and does not answer the callback.
            String action = params.getString("action");
            setAction(action);
            final boolean frontSide = params.getBoolean("frontSide");
            final BasePageFragment fragment = getFragment();
            // A fragment that is no longer attached ends the request without any callback.
            if (!fragment.isAdded()) {
                return;
            }
            checkPermissions(fragment, frontSide);
        } catch (Exception e) {
            reportError("faceppIDCardIdentify:" + e.toString());
        }
    }

    @SuppressLint("CheckResult")
    private void checkPermissions(final BasePageFragment fragment, final boolean isFrontSide) {
        // The permission stream emits an Integer, which handlePermission compares with
        // PERMISSION_GRANTED; stream errors are only printed.
        PermissionUtils.handle(getFragment().getActivity(), new String[]{Manifest.permission.CAMERA})
                .subscribe(
                        permission -> handlePermission(
                                fragment,
                                isFrontSide,
                                permission
                        ),
                        Throwable::printStackTrace
                );
    }

    @SuppressLint("CheckResult")
    private void handlePermission(BasePageFragment fragment, boolean isFrontSide, Integer permission) {
        if (permission == PackageManager.PERMISSION_GRANTED) {
            // authFromNetwork is called with false here, while the liveness flow passes true. The
            // result is a Boolean that handleAuth branches on.
            IdCardScanHelper
                    .authFromNetwork(fragment.getContext(), false)
                    .compose(RxTransformers.doApi(fragment))
                    .compose(RxTransformers.loading(fragment))
                    .subscribe(val -> handleAuth(fragment, isFrontSide, val),
                            this::onAuthError);
        } else {
            sendFailure();
        }
    }


    private void handleAuth(BasePageFragment fragment, boolean isFrontSide, Boolean val) {
        // The auth call completes asynchronously, so the fragment is checked again before an
        // activity is started from it.
        if (!fragment.isAdded()) {
            return;
        }
        if (val) {
            Intent intent = new Intent(fragment.getContext(), IDCardScanActivity.class);
            // side is 0 for the front and 1 for the back.
            intent.putExtra("side", isFrontSide ? 0 : 1);
            intent.putExtra("isvertical", true);
            startActivityForResult(intent, requestCode());
        } else {
            ToastUtils.show(R.string.error_faceid_idcard_auth_failed);
            // An auth result of false is shown as a toast, reported as a RuntimeException carrying
            // the same message, and answered as a failure.
            ServiceBootstrap.onError(new RuntimeException(App.getInstance()
                    .getString(R.string.error_faceid_idcard_auth_failed)));
            sendFailure();
        }
    }

    private void onAuthError(Throwable throwable) {
        sendFailure();
    }

    /**
     * Shared failure answer for every error path. It sends {"success":false} and finishes, but
     * does neither when no callback id is set.
     */
    private void sendFailure() {
        String callbackId = getCallbackId();
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        String json = "{\"success\":false}";
        AppLogger.json("faceId ", json);
        callJs(callbackId, json);
        finish();
    }

    @Override
    public int requestCode() {
        return 2020;
    }

}
