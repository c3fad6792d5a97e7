/*
 * Runs the launch screen: lays the window out behind the system bars, schedules a startup-time
 * log, starts the YunCeng SDK and asks for phone-state, storage and fine-location permissions.
 * When they are granted, it initialises device info and starts location tracking if no last
 * location is known. It then waits until at least 1500 ms have passed since onCreate before
 * opening the main screen for a logged-in user, or the login screen otherwise. Any other result
 * calls ActivityStack.clearTask instead.
 */
package im.fenqi.qumanfen.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.aliyun.security.yunceng.android.sdk.YunCeng;

import im.fenqi.common.slideback.ActivityStack;
import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.core.OnlineConfigManager;
import im.fenqi.qumanfen.rx.RxUtils;
import im.fenqi.qumanfen.server.LocationTracker;
import im.fenqi.qumanfen.ui.login.LoginActivity;
import im.fenqi.qumanfen.util.DeviceUtils;
import im.fenqi.qumanfen.util.PermissionUtils;

public class SplashActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so the elapsed time covers all of the launch work.
        final long createTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // On API 21 and later, content extends under a transparent navigation bar. On API 19 and
        // 20, only the navigation bar is made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        waitForFirstDraw(createTime);
        OnlineConfigManager.get();
        initYunCeng();
        PermissionUtils
                .handle(this, true, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION})
                .subscribe(it -> onPermissionResult(createTime, it), Throwable::printStackTrace);
    }

    private void onPermissionResult(long createTime, Integer result) {
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityStack.clearTask();
        } else {
            DeviceUtils.init(SplashActivity.this);
            Location lastKnownLocation = LocationTracker.getInstance().getLastKnownLocation();
            if (lastKnownLocation == null) {
                LocationTracker.getInstance().startTrackLocation(this);
            } else {
                AppLogger.d("SplashActivity", "location: " + lastKnownLocation.toString());
            }
            long elapsed = System.currentTimeMillis() - createTime;
            AppLogger.d("SplashActivity", "TimeFly: " + elapsed + "ms");
            long targetTime = 1500L;
            // Pads the splash out to 1500 ms: with 400 ms already elapsed the timer waits 1100 ms,
            // and with 2000 ms elapsed it waits 0.
            long minTime = elapsed < targetTime ? targetTime - elapsed : 0;
            RxUtils.timer(minTime, this::onTimerFinished);
        }
    }

    private void onTimerFinished(Long l) {
        if (AccountManager.isLogin()) {
            startActivity(MainActivity.getNewIntent());
        } else {
            startActivity(LoginActivity.getNewIntent(this));
        }
        finish();
    }

    private void initYunCeng(){
        String uid = AccountManager.getUserId();
        if(TextUtils.isEmpty(uid)){
            uid = "default";
        }
        int ret = YunCeng.initEx(getResources().getString(R.string.appkey), uid);
        // Any non-zero code is logged as a failure, and launch continues either way.
        if(ret != 0){
            AppLogger.e("SplashActivity", "aliYunCeng init failed " + ret);
            return;
        }
        AppLogger.d("SplashActivity", "aliYunCeng init success " + ret);
    }

    private void waitForFirstDraw(final long createTime) {
        getWindow().getDecorView().post(() -> logStartup(createTime));
    }

    private static void logStartup(long createTime) {
        // A positive App.startTime marks a cold start, measured from that time. It is then zeroed,
        // so a later splash in the same process logs a hot start measured from its own createTime.
        AppLogger.d("SplashActivity", (App.startTime > 0 ? "Cold startup: " : "HOT startup: ") +
                (App.startTime > 0 ? (System.currentTimeMillis() - App.startTime) : (System.currentTimeMillis() - createTime)) + "ms");
        App.startTime = 0;
    }
}
