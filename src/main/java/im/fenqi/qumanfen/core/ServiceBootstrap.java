/*
 * Starts the app's backend, push, tracing and crash-reporting services from App.onCreate, and
 * offers static hooks that feed the behaviour trace and tie crash reports and behaviour reporting
 * to the logged-in user. init must run before onFragmentStart or onFragmentEnd, because it calls
 * UserBehaviorTracer.init and UserBehaviorTracer.add throws until then. Crash reports carry the
 * recent behaviour trace, and caught exceptions are posted through onError with an optional scene
 * tag.
 */
package im.fenqi.qumanfen.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.AVOSCloud;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.WebView;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.push.PushInitializer;
import im.fenqi.qumanfen.server.UbtReporter;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceBootstrap {
    private static final String EMPTY = "";

    public static void init(final Application application) {
        TextUtils.isEmpty(WalleChannelReader.getChannel(application));

        // NotificationChannel exists only from Android O, so createChannel does nothing on older
        // versions.
        createChannel(application);

        AVOSCloud.initialize(application,
                PrefsManager.getInstance().getMetaValue("app_id"),
                PrefsManager.getInstance().getMetaValue("app_key"));
        AVOSCloud.setDebugLogEnabled(false);

        PushInitializer.getInstance().init();

        // Runs before Bugly.init, so the previous run's trace file is already deleted and the
        // handler thread is running by the time the crash callback reads getCache.
        UserBehaviorTracer.init();

        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel("prod");
        strategy.setAppVersion("1.1.1");
        strategy.setAppPackageName("im.fenqi.qumanfen");
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            // Called when Bugly handles a crash; the returned map is attached to the report,
            // holding the numbered behaviour trace and the WebView crash message under an empty
            // key.
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();

                map.put("userBehaviorTrace", "\n" + UserBehaviorTracer.getCache());

                String webViewMsg = WebView.getCrashExtraMessage(application);

                map.put("", webViewMsg);
                return map;
            }
        });
        Bugly.init(application, PrefsManager.getInstance().getMetaValue("BUGLY_APPID"), false, strategy);

        // Binds a saved session at startup, so crash reports and behaviour reporting carry the
        // user's id from the start of the process.
        if (AccountManager.isLogin()) {
            register(AccountManager.getUser());
        }
    }

    private static void createChannel(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            android.app.NotificationChannel channel = new android.app.NotificationChannel(
                    "qumanfen", "", android.app.NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("");
            android.app.NotificationManager notificationManager = context.getSystemService(android.app.NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onFragmentStart(String simpleName, String hashCode) {
        UserBehaviorTracer.add("onFragmentStart>>>>>>[" + simpleName + "] " + hashCode);
    }

    public static void onFragmentEnd(String simpleName, String hashCode) {
        UserBehaviorTracer.add("onFragmentEnd<<<<<<[" + simpleName + "] " + hashCode);
    }

    public static void register(User user) {
        Bugly.setUserId(App.getInstance(), user.getId());
        CrashReport.putUserData(App.getInstance(), "userId", AccountManager.getUserId());
        UbtReporter.getInstance().register(user.getId());
    }

    public static void unregister(User user) {
        UbtReporter.getInstance().unregister();
        CrashReport.removeUserData(App.getInstance(), "userId");
    }

    public static void onError(Throwable tr) {
        onError(tr, 0);
    }

    /**
     * Category 0 posts the exception without touching the scene tag, while a positive category
     * sets it first. Only category 40815 together with that exact camera message is skipped; 40815
     * with any other message is still posted.
     */
    public static void onError(Throwable tr, int category) {
        if (category > 0) {
            CrashReport.setUserSceneTag(App.getInstance(), category);
        }
        // Camera-service connection failures in this scene are not reported
        if (category != 40815
                || !"Fail to connect to camera service".equals(tr.getMessage())) {
            CrashReport.postCatchedException(tr);
        }
    }

}
