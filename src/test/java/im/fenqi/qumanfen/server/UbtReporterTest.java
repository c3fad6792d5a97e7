/*
 * Checks that a logged-in user's page views reach the backend's trace endpoint and that the user
 * id is set on the crash report. It also checks that page starts are cached as breadcrumbs and
 * that a JavaScript console error changes the crash report's scene tag. traces reads what the
 * shared backend recorded and keeps only one user's events, so each test logs in with its own
 * phone number to stay apart from the others. The second test shows that logging out stops tracing
 * and clears the crash report's user data.
 */
package im.fenqi.qumanfen.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.ConsoleMessage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.activity.VipActivity;
import im.fenqi.qumanfen.core.UserBehaviorTracer;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.h5.H5Pages;
import im.fenqi.qumanfen.h5.PageDriver;
import im.fenqi.qumanfen.model.User;

@RunWith(RobolectricTestRunner.class)
public class UbtReporterTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    @After
    public void logOut() {
        // The signed-in user is held in a static field, which outlives the test.
        if (AccountManager.isLogin()) {
            AccountManager.logout();
        }
    }

    /** The trace events the backend recorded for the user. */
    private static List<JsonObject> traces(String userId) {
        // Every recorded trace body is parsed as a JSON object, and events without a userId field
        // are skipped rather than failing.
        List<JsonObject> out = new ArrayList<>();
        for (String body : AppDriver.backend().recorded("trace")) {
            JsonObject event = JsonParser.parseString(body).getAsJsonObject();
            if (event.has("userId") && userId.equals(event.get("userId").getAsString())) {
                out.add(event);
            }
        }
        return out;
    }

    // a logged-in user's page view reaches the trace endpoint; pages leave breadcrumbs and a page's JS error is tagged for the crash report
    @Test
    public void pageViewsAreTracedAndErrorsCarryTheBreadcrumbs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        User user = SessionSteps.logIn("13800138032");
        // Logging in alone is expected to put the user id into the crash report's user data.
        assertEquals(user.getId(), CrashReport.getUserData(app, "userId"));

        Robolectric.buildActivity(VipActivity.class).setup();
        AppDriver.idle(1000);
        List<JsonObject> traces = traces(user.getId());
        // The user is new, so the one VIP screen view must be their only trace, with action "pv"
        // and the page title as href.
        assertEquals(1, traces.size());
        assertEquals("pv", traces.get(0).get("action").getAsString());
        assertEquals("趣满分-我的等级", traces.get(0).get("href").getAsString());

        SingleActivity activity = PageDriver.single("/h5/views/bill.html");
        AppDriver.idle(300);
        // Breadcrumbs are plain strings naming the callback, the fragment class and the page name.
        assertTrue(UserBehaviorTracer.getCache().contains("onFragmentStart>>>>>>[SalesPageFragment] bill"));

        SalesPageFragment page = H5Pages.top(activity);
        // The tag is first set to a known value, so the change below can only come from the
        // console error.
        CrashReport.setUserSceneTag(app, 1); // Bugly's state outlives the test
        assertEquals(1, CrashReport.getUserSceneTagId(app));
        // An ERROR-level console message with a script URL and line number is passed straight to
        // the page's chrome client.
        shadowOf(H5Pages.web(page)).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "Uncaught TypeError: bill is undefined", PageDriver.url("/h5/js/bill.js"), 12, ConsoleMessage.MessageLevel.ERROR));
        assertEquals(42995, CrashReport.getUserSceneTagId(app));
    }

    // once the user has logged out, page views are not traced and the crash report no longer names the user
    @Test
    public void loggedOutUserIsNotTraced() throws Exception {
        User user = SessionSteps.logIn("13800138033");
        // Logging out before any page view means the VIP screen below must produce no trace for
        // this user.
        AccountManager.logout();
        Robolectric.buildActivity(VipActivity.class).setup();
        AppDriver.idle(1000);

        assertEquals(0, traces(user.getId()).size());
        assertNull(CrashReport.getUserData(RuntimeEnvironment.getApplication(), "userId"));
    }
}
