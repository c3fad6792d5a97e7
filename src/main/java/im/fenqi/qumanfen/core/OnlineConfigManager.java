/*
 * Lazy singleton whose construction starts a one-time fetch of remote key-value configuration and
 * caches three results from it: update info, extra configuration and a privacy key. The fetch is
 * asynchronous, so every getter returns null until a successful response has been parsed, and a
 * failed request is only printed, leaving them null for the rest of the process because the
 * constructor runs once.
 */
package im.fenqi.qumanfen.core;

import android.text.TextUtils;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.AppUpdateInfo;
import im.fenqi.qumanfen.model.ExtraConfig;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.util.GsonUtils;

import java.util.Map;

public class OnlineConfigManager {
    private static volatile OnlineConfigManager instance;
    private AppUpdateInfo appInfo;
    private ExtraConfig extraConfig;
    private String privacyKey;


    private OnlineConfigManager() {
        QumanfenApi.getOnlineConfig()
                .compose(RxTransformers.io_main())
                .filter(result -> isValidResult(result))
                .subscribe(result -> parseOnlineConfig(result), Throwable::printStackTrace);
    }

    /**
     * Drops failed or data-less results so parseOnlineConfig can cast getData without a null
     * check.
     */
    private static boolean isValidResult(Result result) {
        return result.isSuccess() && result.getData() != null;
    }

    @SuppressWarnings("unchecked")
    private void parseOnlineConfig(Result result) {
        Map<String, String> updateMap = (Map<String, String>) result.getData();
        String updateInfo = updateMap.get("qumanfen.android.update");
        AppLogger.d("OnlineParams", "updateInfo:" + updateInfo);

        // A missing or empty entry leaves the field unchanged, which after the single fetch means
        // it stays null.
        if (!TextUtils.isEmpty(updateInfo)) {
            appInfo = GsonUtils.fromJson(updateInfo, AppUpdateInfo.class);
        }
        String extrasInfo = updateMap.get("qumanfen.android.extraConfig");
        AppLogger.d("OnlineParams", "extraConfig:" + extrasInfo);

        if (!TextUtils.isEmpty(extrasInfo)) {
            extraConfig = GsonUtils.fromJson(extrasInfo, ExtraConfig.class);
        }

        String privacyVersion = updateMap.get("qumanfen.privacyVersion");
        AppLogger.i("OnlineParams", "privacyVersion: %s", privacyVersion);
        // Always assigned: concatenation turns a missing version into "privacynull", while version
        // "3" gives "privacy3".
        privacyKey = "privacy" + privacyVersion;
    }

    /**
     * Double-checked locking over the volatile field keeps to one instance, and so one network
     * fetch, even when called from several threads.
     */
    public static OnlineConfigManager get() {
        if (instance == null) {
            synchronized (OnlineConfigManager.class) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }
        return instance;
    }


    public AppUpdateInfo getAppInfo() {
        return appInfo;
    }

    public ExtraConfig getExtraConfig() {
        return extraConfig;
    }

    public String getPrivacyKey() {
        return privacyKey;
    }
}
