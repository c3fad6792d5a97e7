/*
 * Opens the QR scanner for a page. exec builds a ScanQRCode from the title, tips and action and
 * requests the camera permission; startScan launches ScanCodeActivity only when the permission is
 * granted. parseResult forwards the scanned string to the callback id as it is.
 */
package im.fenqi.qumanfen.h5.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.activity.ScanCodeActivity;
import im.fenqi.qumanfen.h5.JsBridge;
import im.fenqi.qumanfen.model.ScanQRCode;
import im.fenqi.qumanfen.util.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrWidget extends BaseWidget {

    public ScanQrWidget(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    public void parseResult(int resultCode, Intent data) {
        String callbackId = getCallbackId();
        // The scan is forwarded only when the result is RESULT_OK, the intent is non-null, a
        // callback id is set and qr_code is non-empty. Otherwise nothing is sent, but finish runs
        // in every case.
        if (resultCode == Activity.RESULT_OK && data != null && !TextUtils.isEmpty(callbackId)) {
            String scanResult = data.getStringExtra("qr_code");
            AppLogger.d("ScanQrWidget", "scan result " + scanResult);
            if (!TextUtils.isEmpty(scanResult)) {
                callJs(callbackId, scanResult);
            }
        }
        finish();
    }

    @Override
    public void exec(String args) {
        try {
            JSONObject params = new JSONObject(args);
            ScanQRCode qrCode = new ScanQRCode();
            qrCode.setTitle(params.getString("title"));
            // tips and tips2 are optional. A missing title or action throws and is reported as a
            // scanQRCode error.
            qrCode.setTips1(params.optString("tips"));
            qrCode.setTips2(params.optString("tips2"));
            qrCode.setAction(params.getString("action"));
            qrCode.setType(0);
            setAction(qrCode.getAction());
            PermissionUtils
                    .handle(getFragment().getActivity(), new String[]{Manifest.permission.CAMERA})
                    .subscribe(
                            result -> startScan(qrCode, result),
                            Throwable::printStackTrace
                    );

        } catch (JSONException e) {
            reportError("scanQRCode:" + e.toString());
        }

    }

    private void startScan(ScanQRCode qrCode, Integer result) {
        // A denied permission neither opens the scanner nor answers the callback.
        if (result == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(ScanCodeActivity.getNewIntent(qrCode), requestCode());
        }
    }

    @Override
    public int requestCode() {
        return 2100;
    }

}
