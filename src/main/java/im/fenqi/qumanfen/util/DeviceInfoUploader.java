/*
 * Fire-once upload of device data for the logged-in user, guarded by a static flag. A failed
 * request clears the flag so a later start call can try again.
 */
package im.fenqi.qumanfen.util;

import android.app.Activity;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.rx.RxTransformers;

/**
 * Posts the device data of the logged-in user once per process, when the main screen starts.
 */
public class DeviceInfoUploader {

    private static boolean uploaded;

    public static void start(Activity activity) {
        // Nothing is posted before login, and the flag stays false, so a later call after login
        // still uploads.
        if (uploaded || !AccountManager.isLogin()) {
            return;
        }
        // The flag is set before the request so that a second start while the first request is in
        // flight does not post twice.
        uploaded = true;
        QumanfenApi.postCommonDeviceInfo(DeviceUtils.loginDeviceInfo(activity, AccountManager.getUser()))
                .compose(RxTransformers.<Result>doApiQuiet(null))
                .subscribe(DeviceInfoUploader::onUploaded, DeviceInfoUploader::onFailed);
    }

    private static void onUploaded(Result result) {
        // Any status that reaches this point counts as done, so the flag stays set even when the
        // status is not 0.
        AppLogger.d("DeviceInfoUploader", "device info posted, status " + result.getStatus());
    }

    private static void onFailed(Throwable throwable) {
        // A failed post is tried again on the next start of the process.
        uploaded = false;
        AppLogger.e("DeviceInfoUploader", throwable);
    }
}
