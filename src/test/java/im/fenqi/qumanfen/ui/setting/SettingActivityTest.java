/*
 * Checks the settings screen with a logged-in session: the version line and where each entry
 * leads. tapAndGetStarted taps a view and returns the next intent that activity started. pageUrl
 * first asserts that the intent targets SingleActivity, then reads the URL from its StackInfo
 * extra named data. Robolectric records started intents but does not launch them, so the agreement
 * and about-us screens are built from those intents by hand to follow the flow one level deeper.
 */
package im.fenqi.qumanfen.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.MyPagesDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.ShowAgreementActivity;
import im.fenqi.qumanfen.activity.SingleActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    /** The session lives in a static of the app: it is ended so that later tests start logged out. */
    @After
    public void logOut() {
        AccountManager.logout();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each tap's intent can
     * be read only once. It gives null if the tap started nothing.
     */
    private static Intent tapAndGetStarted(Activity activity, int id) {
        MyPagesDriver.tap(activity.findViewById(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Precondition: the intent must target SingleActivity and carry a StackInfo under data, or the
     * cast and getUrl fail.
     */
    private static String pageUrl(Intent single) {
        assertEquals(SingleActivity.class.getName(), single.getComponent().getClassName());
        return ((StackInfo) single.getParcelableExtra("data")).getUrl();
    }

    // settings show the version and open user info, the agreements, about us (asset page) and the market
    @Test
    public void opensAgreementsAboutUsAndMarketAndShowsTheVersion() throws Exception {
        SessionSteps.logIn("13500135401");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppDriver.idle(300);
        assertTrue(AppDriver.texts(settings.getWindow().getDecorView()).contains("设置"));
        assertEquals("版本 1.1.1 (1004)", ((TextView) settings.findViewById(R.id.text_version)).getText().toString());
        assertEquals(UserInfoActivity.class.getName(),
                tapAndGetStarted(settings, R.id.text_user_info).getComponent().getClassName());

        Intent agreements = tapAndGetStarted(settings, R.id.text_user_agreement);
        // The intent from the tap is handed to buildActivity, so AgreementActivity sees the same
        // extras it would get on a device.
        AgreementActivity agreement = (AgreementActivity) Robolectric.buildActivity(AgreementActivity.class, agreements).setup().get();
        AppDriver.idle(300);
        assertTrue(AppDriver.texts(agreement.getWindow().getDecorView()).contains("相关协议"));
        assertEquals("http://www.lender.example/qumanfen/mobile/agreement", pageUrl(tapAndGetStarted(agreement, R.id.text_user_agreement)));
        assertEquals("http://www.lender.example/qumanfen/mobile/privacy", pageUrl(tapAndGetStarted(agreement, R.id.text_privacy_agreement)));

        Intent aboutUs = tapAndGetStarted(settings, R.id.text_about_us);
        ShowAgreementActivity about = (ShowAgreementActivity) Robolectric.buildActivity(ShowAgreementActivity.class, aboutUs).setup().get();
        AppDriver.idle(300);
        WebView web = about.findViewById(R.id.webview);
        assertEquals("file:///android_asset/aboutus.html", shadowOf(web).getLastLoadedUrl());
        // AssetManager.open throws if aboutus.html is not packaged, so this line fails the test
        // when the page the WebView loaded is missing.
        about.getAssets().open("aboutus.html").close();

        // This first tap is made with activity checks off, so the market intent is recorded even
        // though nothing could handle it.
        Intent market = tapAndGetStarted(settings, R.id.text_rate_us);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=im.fenqi.qumanfen", market.getDataString());
        // no market app on the device: the user is told so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowToast.reset();
        MyPagesDriver.tap(settings.findViewById(R.id.text_rate_us));
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
    }
}
