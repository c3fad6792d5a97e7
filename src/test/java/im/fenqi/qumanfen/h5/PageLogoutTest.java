/*
 * Checks that a page's logout and relogin bridge calls end the session and lead to the login
 * screen, once from SingleActivity and once from PresentActivity. Each case logs in, builds the
 * host activity around a full page URL, calls the JsBridge found on that page's WebView, then
 * idles. It then checks AccountManager and the activity followed from the host. The session is
 * logged out after the test so the static user does not leak.
 */
package im.fenqi.qumanfen.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.fenqi.module.js.JsBridge;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.activity.PresentActivity;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class PageLogoutTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    @After
    public void endLoggedOut() {
        SessionSteps.loggedOut();
    }

    /** The object a page in the host reaches as window.Android. */
    private static JsBridge bridge(FragmentActivity host) {
        // The idle comes before the lookup so the page fragment is committed to the container.
        AppDriver.idle(300);
        // The page is looked up by container id rather than by H5Pages.top, so this expects a
        // single page in R.id.container.
        SalesPageFragment page = (SalesPageFragment) host.getSupportFragmentManager().findFragmentById(R.id.container);
        WebView view = (WebView) ((com.tencent.smtt.sdk.WebView) page.getWebView().getView()).getView();
        // The bridge is read here as JsBridge instead of XJsInterface.
        return (JsBridge) shadowOf(view).getJavascriptInterface("Android");
    }

    private static StackInfo page(String path) {
        StackInfo info = new StackInfo();
        // The full URL is built from the base URL, so no wait for the web host is needed.
        info.setUrl(AppDriver.backend().baseUrl() + path);
        return info;
    }

    // a page's logout and relogin calls wipe the account and open login
    @Test
    public void pageLogoutAndReloginWipeTheAccountAndOpenLogin() throws Exception {
        SessionSteps.logIn("13700137003");
        FragmentActivity single = Robolectric.buildActivity(SingleActivity.class,
                SingleActivity.getNewIntent(page("/h5/views/my.html"))).setup().get();
        // The call is made straight from the test thread; the idle afterwards lets its posted work
        // run.
        bridge(single).logout();
        AppDriver.idle(300);
        assertFalse(AccountManager.isLogin());
        // The activity followed from the single host must be LoginActivity.
        Activity login = AppDriver.follow(single).get();
        assertEquals(LoginActivity.class, login.getClass());

        // The test logs in again so the relogin case starts from a live session.
        SessionSteps.logIn("13700137003");
        FragmentActivity present = Robolectric.buildActivity(PresentActivity.class,
                PresentActivity.getNewIntent(page("/h5/views/bill.html"))).setup().get();
        // This checks the second session is active before relogin is called, so the false after it
        // comes from relogin.
        assertTrue(AccountManager.isLogin());
        // relogin is called with true from the presented page, and it must also clear the login
        // and lead to LoginActivity.
        bridge(present).relogin(true);
        AppDriver.idle(300);
        assertFalse(AccountManager.isLogin());
        assertEquals(LoginActivity.class, AppDriver.follow(present).get().getClass());
    }
}
