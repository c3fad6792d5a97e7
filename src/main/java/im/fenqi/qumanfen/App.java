/*
 * Application entry point that times startup, installs MultiDex, and on creation publishes static
 * handles to the context, the instance and an Otto event bus before starting the app's libraries
 * and services. attachBaseContext runs before onCreate, so startTime is stamped first and the
 * final log shows the milliseconds in between. The static getters return null until onCreate has
 * assigned them, and ServiceBootstrap.init, which calls App.getInstance through register when a
 * user is logged in, relies on appContext being set at the top of onCreate. Network changes are
 * watched through a connectivity callback or a broadcast receiver, depending on the API level.
 */
package im.fenqi.qumanfen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.alibaba.security.rp.RPSDK;
import com.squareup.otto.Bus;

import io.reactivex.plugins.RxJavaPlugins;

import im.fenqi.common.CommonApp;
import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.core.ServiceBootstrap;
import im.fenqi.qumanfen.receiver.NetworkChangeReceiver;
import im.fenqi.qumanfen.rx.DefaultErrorConsumer;
import im.fenqi.qumanfen.rx.RxUtils;
import im.fenqi.qumanfen.util.IpUtils;

import java.util.List;

public class App extends Application {
    /**
     * Returned by getInstance as a Context, while getApp returns the App object itself.
     */
    protected static Context appContext;
    private static Bus eventBus;
    @SuppressLint("StaticFieldLeak")
    private static App instance;
    public static long startTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        instance = this;
        eventBus = new Bus();
        // Installed before any library or service starts, so errors RxJava cannot deliver to a
        // subscriber are routed to this consumer from the first stream onward.
        RxJavaPlugins.setErrorHandler(new DefaultErrorConsumer());

        CommonApp.init(this);
        // Returns at once; the heavier SDK setup runs on an AppExecutor thread alongside the rest
        // of onCreate.
        LazyInitializer.start(this);
        // Puts the saved user's token back on the API client, so requests after a restart carry it
        // without a new login.
        if (AccountManager.isLogin()) {
            QumanfenApi.addHeader("access-token", AccountManager.getUser().getAccessToken());
        }

        RPSDK.initialize(this);

        new com.density.adapter.ScreenDensityAdapter(this, 375).activate();

        ServiceBootstrap.init(this);

        disableShake();

        registerNetworkListener();

        AppLogger.d("Qumanfen", "onCreate: " + (System.currentTimeMillis() - startTime));

    }

    private void disableShake() {
        com.debug.panel.DebugPanel.get().disableShakeSwitch();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        startTime = System.currentTimeMillis();
        MultiDex.install(base);
    }

    public static Context getInstance() {
        return appContext;
    }

    public static App getApp() {
        return instance;
    }

    public static Bus getEventBus() {
        return eventBus;
    }

    /**
     * True only when the calling pid is listed under a process name equal to the package name,
     * meaning this is the main process rather than a separately named process of the same app.
     */
    public boolean shouldInit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void registerNetworkListener() {
        // API 21 and above use a NetworkCallback on a default NetworkRequest; older versions fall
        // back to a CONNECTIVITY_ACTION broadcast receiver. Both are registered through the
        // Application, so they live as long as the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .build();

            ConnectivityManager.NetworkCallback networkCallback =
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            AppLogger.d("NetworkCallback", "onAvailable");
                        }

                        @Override
                        public void onLosing(Network network, int maxMsToLive) {
                            AppLogger.d("NetworkCallback", "onLosing");
                        }

                        @Override
                        public void onLost(Network network) {
                            AppLogger.d("NetworkCallback", "onLost");
                        }

                        @Override
                        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                            AppLogger.d("NetworkCallback", "onCapabilitiesChanged");
                        }

                        @Override
                        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                            AppLogger.d("NetworkCallback", "onLinkPropertiesChanged: %s", linkProperties.toString());
                            // Refresh the remote IP a second after the link changed
                            RxUtils.timer(1000L, this::refreshRemoteIp);
                        }

                        // Takes the Long only so it fits the method reference passed to
                        // RxUtils.timer; the value is ignored.
                        private void refreshRemoteIp(Long aLong) {
                            IpUtils.updateRemoteIp();
                        }

                    };
            conManager.registerNetworkCallback(networkRequest, networkCallback);
        } else {
            NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkChangeReceiver, intentFilter);
        }
    }
}
