/*
 * Walks MainActivity's page stack from login through a deep link, a pushed link, back through web
 * history, and a navigateTo reset. The pager's smooth scroll is stepped by settle after every
 * change, so getCurrentPage reflects the finished move. A privacy page can come before the tabs,
 * so the test waits for the online config's privacy key and accepts the page if it appears. Back
 * presses finally return to the tabs and finish the activity.
 */
package im.fenqi.qumanfen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.core.OnlineConfigManager;
import im.fenqi.qumanfen.fragment.MainFragment;
import im.fenqi.qumanfen.fragment.PrivacyFragment;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.h5.H5Pages;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPageStackTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    /** The signed-in user is kept in a static field: leave the next test logged out. */
    @After
    public void logOut() {
        AccountManager.logout();
    }

    /** Lets the pager's smooth scroll run to its end, as drawn frames would. */
    private static void settle(MainActivity activity) {
        // The root ViewPager holds the stacked pages; each computeScroll step advances its scroll,
        // so twenty steps with 50 ms idles between them give about a second of animation.
        ViewPager pager = activity.findViewById(R.id.root);
        for (int i = 0; i < 20; i++) {
            AppDriver.idle(50);
            pager.computeScroll();
        }
    }

    // on the main screen pages stack over the tabs; back steps web history, then pops; navigateTo resets the stack
    @Test
    public void pagesStackOverTheMainTabsAndBackStepsHistoryThenPops() throws Exception {
        SessionSteps.logIn("13700137017");
        // Polls for up to 50 × 100 ms until the privacy key is known, so the activity is built
        // only after the config decides whether the privacy page comes first.
        for (int i = 0; i < 50 && OnlineConfigManager.get().getPrivacyKey() == null; i++) {
            AppDriver.idle(100);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, MainActivity.getNewIntent()).setup();
        MainActivity activity = controller.get();
        AppDriver.idle(500);
        // The privacy page is accepted only when shown, and the checkbox is ticked before the yes
        // button is pressed.
        if (activity.getCurrentPage() instanceof PrivacyFragment) {
            ((CheckBox) activity.findViewById(R.id.check_box_privacy)).setChecked(true);
            activity.findViewById(R.id.btn_yes).performClick();
            settle(activity);
        }
        assertTrue(activity.getCurrentPage() instanceof MainFragment);

        // The deep link carries its page as Base64 JSON in the data parameter; NO_WRAP keeps the
        // encoding free of line breaks so it stays one query value.
        String data = Base64.encodeToString("{\"url\":\"/h5/views/bill.html\"}".getBytes("UTF-8"), Base64.NO_WRAP);
        controller.newIntent(MainActivity.getNewIntent(Uri.parse("qumanfen://h5?data=" + data)));
        settle(activity);
        SalesPageFragment bill = (SalesPageFragment) activity.getCurrentPage();
        WebView web = H5Pages.web(bill);
        assertEquals("https://web.example/h5/views/bill.html", H5Pages.shadow(bill).getLastLoadedUrl());

        // true means the fragment took the link over and pushed a new page rather than loading it
        // in place.
        assertTrue(H5Pages.shadow(bill).getWebViewClient().shouldOverrideUrlLoading(web, "https://web.example/h5/views/bill-detail.html"));
        settle(activity);
        SalesPageFragment detail = (SalesPageFragment) activity.getCurrentPage();
        assertEquals("https://web.example/h5/views/bill-detail.html", H5Pages.shadow(detail).getLastLoadedUrl());

        // While the web view reports history, back steps inside it once and the page stays on top.
        H5Pages.shadow(detail).setCanGoBack(true);
        activity.onBackPressed();
        settle(activity);
        assertEquals(1, H5Pages.shadow(detail).getGoBackInvocations());
        assertEquals(detail, activity.getCurrentPage());
        H5Pages.shadow(detail).setCanGoBack(false);
        // With no history left, back pops the detail page and the bill page is current again.
        activity.onBackPressed();
        settle(activity);
        assertEquals(bill, activity.getCurrentPage());

        // The array names group "me" and then the page; after one back the main fragment sits on
        // tab 1, so the group chooses the tab left beneath the page.
        H5Pages.run(() -> H5Pages.bridge(bill).navigateTo("[{\"groupId\":\"me\"},{\"url\":\"/h5/views/coupon.html\"}]"));
        settle(activity);
        SalesPageFragment coupon = (SalesPageFragment) activity.getCurrentPage();
        assertEquals("https://web.example/h5/views/coupon.html", H5Pages.shadow(coupon).getLastLoadedUrl());
        activity.onBackPressed();
        settle(activity);
        MainFragment main = (MainFragment) activity.getCurrentPage();
        assertEquals(1, ((ViewPager) main.getView().findViewById(R.id.viewpager)).getCurrentItem());
        // Back on the main fragment with nothing stacked above it finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
