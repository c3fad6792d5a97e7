/*
 * Opens hosted pages the way users arrive at them, either in SingleActivity or pushed on
 * MainActivity through a deep link. It reads the script the app last ran in a page, and completes
 * activities started for a result by building them and feeding their result back. It also plays
 * WeChat's side: installing a package that the WeChat SDK accepts, catching the intent sent to it,
 * and sending the SDK-shaped reply to the app's callback activity. All URLs are full URLs built
 * from the backend's base URL, so nothing waits for the web host.
 */
package im.fenqi.qumanfen.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;


import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.activity.MainActivity;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.fragment.SalesPageFragment;

/** Test support: opens pages as users reach them, reads what the page gets back, and does WeChat's part. */
public final class PageDriver {

    private PageDriver() {
    }

    public static String url(String path) {
        // The path is appended as is, so it must start with "/" to join onto the base URL.
        return AppDriver.backend().baseUrl() + path;
    }

    /** A page opened in SingleActivity, as SingleActivity.load opens it. */
    public static SingleActivity single(String path) {
        StackInfo page = new StackInfo();
        page.setUrl(url(path));
        SingleActivity activity = Robolectric.buildActivity(SingleActivity.class,
                SingleActivity.getNewIntent(page)).setup().get();
        // The idle lets the page fragment attach and start its load before the caller inspects it.
        AppDriver.idle(300);
        return activity;
    }

    /** A page pushed on MainActivity's stack by the deep link qumanfen://h5?data=Base64({"url":...}). */
    public static MainActivity mainStack(String path) {
        // NO_WRAP keeps the encoded text on one line so it stays a single query value.
        String data = Base64.encodeToString(("{\"url\":\"" + url(path) + "\"}").getBytes(), Base64.NO_WRAP);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getNewIntent(Uri.parse("qumanfen://h5?data=" + data))).setup().get();
        // A longer idle is used here because the main activity has more to set up before the
        // pushed page loads.
        AppDriver.idle(1000);
        return activity;
    }

    /** The last script the app ran in the page. */
    public static String lastJs(SalesPageFragment page) {
        return shadowOf(H5Pages.web(page)).getLastEvaluatedJavascript();
    }

    /** Runs the screen started for a result (as Android would) and hands its result back. */
    public static void runForResult(Activity from) throws Exception {
        // Throws NullPointerException if nothing was started for a result. The screen's class is
        // loaded by name from the intent's component.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        AppDriver.idle(100);
        // The screen's own result code and result intent are delivered to the caller, as the
        // system would on finish.
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppDriver.idle(300);
    }

    /** Puts WeChat on the device: its package, signed with the certificate its SDK checks, naming its pay screen. */
    public static void installWechat() throws Exception {
        // The SDK's expected certificate is read by reflection from its private field, so the
        // package's signature passes the SDK's check.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        // This meta-data entry names WeChat's pay screen for the SDK.
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** The activity the app started last, or null; the older ones are dropped. */
    public static Intent lastStarted() {
        // getNextStartedActivity takes the most recently started intent, and the clear then drops
        // any older ones. The next call therefore sees only newer starts.
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return last;
    }

    /** The request the app sent to WeChat last, or null. */
    public static Intent sentToWechat() {
        Intent intent = lastStarted();
        // A start aimed at any other package counts as nothing sent.
        return intent != null && "com.tencent.mm".equals(intent.getComponent().getPackageName()) ? intent : null;
    }

    /** WeChat's answer, sent to the app's callback activity the way WeChat's own SDK sends it. */
    public static Intent answerFromWechat(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response is written into the bundle with the SDK's own keys, and the token key is
        // added so the reply carries the field that WeChat's messages include.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // send starts the entry activity; its intent is picked up and returned for the test to
        // build the activity from.
        return lastStarted();
    }
}
