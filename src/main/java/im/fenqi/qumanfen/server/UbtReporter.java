/*
 * Holds one mutable UbtInfo, which register creates and unregister drops. Each event rewrites that
 * object's fields and uploads it on the RxJava IO scheduler. Page events set href, and later view
 * and click events keep it, so each view event is reported against the last page seen. Nothing is
 * sent while unregistered or logged out.
 */
package im.fenqi.qumanfen.server;

import android.annotation.SuppressLint;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.model.UbtInfo;

import io.reactivex.schedulers.Schedulers;

/**
 * Uploads user behaviour tracking events while a registered user is logged in.
 */

public class UbtReporter {

    private static volatile UbtReporter instance;

    public static UbtReporter getInstance() {
        if (instance == null) {
            synchronized (UbtReporter.class) {
                if (instance == null) {
                    instance = new UbtReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Null while unregistered. register reuses an existing object and changes only userId, so
     * fields such as href carry over from before.
     */
    private UbtInfo ubtInfo;

    public void register(String userId) {
        if (ubtInfo == null) {
            ubtInfo = new UbtInfo();
        }
        ubtInfo.userId = userId;
    }

    public void unregister() {
        ubtInfo = null;
    }

    public void onPageEvent(String description, String href) {
        AppLogger.d("UbtServer", "UBT onPageEvent: " + description);
        if (isReadyToReport()) {
            ubtInfo.href = href;
            // Clears the location and content that a previous view event left, so a page view
            // carries only href and description.
            ubtInfo.location = null;
            ubtInfo.action = "pv";
            ubtInfo.content = null;
            ubtInfo.description = description;
            upload();
        }
    }

    public void onViewEvent(String location, String action, String content) {
        if (isReadyToReport()) {
            AppLogger.d("UbtServer", "UBT onViewEvent: " + action + " " + location + " in " + ubtInfo.href);
            ubtInfo.location = location;
            ubtInfo.action = action;
            ubtInfo.content = content;
            upload();
        }
    }

    public void onClickEvent(String location) {
        // A click is sent as a view event with action "click" and no content.
        onViewEvent(location, "click", null);
    }

    @SuppressLint("CheckResult")
    private void upload() {
        QumanfenApi.ubt(ubtInfo)
                .subscribeOn(Schedulers.io())
                .subscribe(UbtReporter::checkUploadResult,
                        UbtReporter::onUploadError);
    }

    private static void checkUploadResult(Result result) {
        if (!result.isSuccess()) {
            AppLogger.w("UbtServer", "ubt upload failed!");
        }
    }

    /**
     * Upload errors are ignored. Passing a handler keeps RxJava from sending them to its global
     * error handler.
     */
    private static void onUploadError(Throwable t) {
    }

    private boolean isReadyToReport() {
        return ubtInfo != null && AccountManager.isLogin();
    }

}
