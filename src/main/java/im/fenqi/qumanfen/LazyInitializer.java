/*
 * Moves third-party setup off the startup path: start posts a single task to AppExecutor, which
 * configures the hybrid WebView manager and then initializes Moxie, ZXing and the feedback SDK in
 * that order on the executor's thread.
 */
package im.fenqi.qumanfen;

import android.app.Application;

import com.moxie.client.manager.MoxieSDK;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import im.fenqi.common.utils.AppExecutor;
import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.DiskCacheUtils;
import im.fenqi.module.js.HybridWebManager;
import im.fenqi.qumanfen.core.FeedbackInitializer;
import im.fenqi.qumanfen.util.FontInterceptor;

public class LazyInitializer {

    public static void start(final Application application) {
        AppExecutor.post(() -> {
            initLazily(application);
        });
    }

    private static void initLazily(final Application application) {
        AppLogger.d("InitializeService", Thread.currentThread().getName() + " perform lazy init");

        // The two literals differ, so useX5Webview is true here.
        final boolean useX5Webview = !("prod").equals("perf");

        HybridWebManager.getInstance()
                .setDebug(false)
                .setEnableCache(true)
                .setCacheDir(DiskCacheUtils.getDiskCacheDir())
                .setAliyuncsCache(false)
                .setHost("https://web.example")
                .setWebResExtension(FontInterceptor.class)
                .useX5Webview(useX5Webview)
                .init(application);

        MoxieSDK.init(application);
        ZXingLibrary.initDisplayOpinion(application);

        // Runs on the executor thread, so FeedbackInitializer.init and its meta-value reads happen
        // off the main thread.
        FeedbackInitializer.init(application);
    }

}
