/*
 * Sends qumanfen links to a running MainActivity and to a freshly started one and checks the tab,
 * page or dialog each produces. deliver first asks the package manager which activity claims the
 * link, so the test fails if the manifest stops routing the scheme to MainActivity, then hands the
 * intent to the live controller. MainScreenDriver logs in, opens the screen, builds the links and
 * reads back the top page's URL or the last started URL. Each test's steps build on the state the
 * previous ones left, so their order matters.
 */
package im.fenqi.qumanfen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.MainScreenDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.fragment.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    /** Resolves the link as Android does and hands it to the running (singleTask) MainActivity. */
    private static void deliver(ActivityController<MainActivity> main, Intent link) {
        // Exactly one target is required, because with two Android would show a chooser instead of
        // opening the app.
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, targets.size());
        assertEquals(MainActivity.class.getName(), targets.get(0).activityInfo.name);
        // The resolved class is set on a copy of the link so the intent handed over names
        // MainActivity, as Android's resolution would.
        main.newIntent(new Intent(link).setClassName(RuntimeEnvironment.getApplication(), targets.get(0).activityInfo.name));
        AppDriver.idle(800);
    }

    private static int currentTab(MainActivity main) {
        // The viewpager index is the current tab: 0 home, 1 my.
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    // the home and my tabs show and switch on tap, and a browser's qumanfen://me link opens the my tab with the page it carries; cash goes home
    @Test
    public void deepLinksSwitchTheTabAndOpenTheCarriedPage() throws Exception {
        MainScreenDriver.login();
        ActivityController<MainActivity> main = MainScreenDriver.open(null);
        AppDriver.idle(1000);
        TabLayout tabs = main.get().findViewById(R.id.tab_layout);
        // The tab labels in order: home first, then my.
        assertEquals("[首页, 我的]", AppDriver.texts(tabs).toString());
        assertEquals(0, currentTab(main.get()));
        tabs.getTabAt(1).view.performClick();
        AppDriver.idle(300);
        assertEquals(1, currentTab(main.get()));
        tabs.getTabAt(0).view.performClick();
        AppDriver.idle(300);
        assertEquals(0, currentTab(main.get()));

        // A me link moves to tab 1 and opens the page named in its JSON above it.
        deliver(main, MainScreenDriver.link("qumanfen://me", "{\"url\":\"/h5/views/bill.html\"}"));
        assertEquals(1, currentTab(main.get()));
        assertEquals("/h5/views/bill.html", MainScreenDriver.topPageUrl(main.get()));

        // A cash link with no data returns to tab 0 and leaves the main fragment on top, clearing
        // the bill page pushed before.
        deliver(main, MainScreenDriver.link("qumanfen://cash", null));
        AppDriver.idle(500);
        assertEquals(0, currentTab(main.get()));
        assertTrue(main.get().getCurrentPage() instanceof MainFragment);

        // a link that starts the app opens its tab too (once the privacy page is accepted)
        main.pause().stop().destroy();
        // The running screen is destroyed and a start without a link runs through its lifecycle,
        // so the linked start below begins in a new activity.
        MainScreenDriver.open(null).pause().stop().destroy();
        Intent me = MainScreenDriver.link("qumanfen://me", "{\"url\":\"/h5/views/bill.html\"}");
        // The cold start is built by the controller rather than resolved, so the link is aimed at
        // MainActivity with setClass.
        MainActivity cold = MainScreenDriver.open(me.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        AppDriver.idle(1000);
        assertEquals(1, currentTab(cold));
        assertEquals("/h5/views/bill.html", MainScreenDriver.topPageUrl(cold));
    }

    // alert links show their dialogs, h5 pushes the page; other schemes and bad data change nothing
    @Test
    public void alertAndH5LinksAndIgnoredLinks() throws Exception {
        MainScreenDriver.login();
        ActivityController<MainActivity> main = MainScreenDriver.open(null);
        AppDriver.idle(1000);

        // alert/common shows a plain AlertDialog whose title, message and button come from the
        // JSON.
        deliver(main, MainScreenDriver.link("qumanfen://alert/common", "{\"title\":\"通知\",\"message\":\"额度已提升\",\"button\":\"好的\"}"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("通知", shadowOf(alert).getTitle().toString());
        assertEquals("额度已提升", shadowOf(alert).getMessage().toString());
        // The dialog is closed with its positive button before the next link arrives.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        deliver(main, MainScreenDriver.link("qumanfen://alert/userLevelUpgrade",
                "{\"level\":5,\"title\":\"青铜\",\"url\":\"/h5/views/vip.html\",\"coupons\":[\"免息券\"]}"));
        // The upgrade dialog is a DialogFragment found by its tag; it prints the level after
        // "LV.", so level 5 reads LV.5.
        DialogFragment levelUp = (DialogFragment) MainScreenDriver.tagged(main.get(), "userLevelUpgrade");
        assertTrue(AppDriver.texts(levelUp.getView()).contains("LV.5"));
        // Clearing earlier starts makes startedUrl report only what the yes button launches, here
        // the url from the link JSON.
        MainScreenDriver.clearStarted();
        levelUp.getView().findViewById(R.id.btn_yes).performClick();
        AppDriver.idle(300);
        assertEquals("/h5/views/vip.html", MainScreenDriver.startedUrl());
        // an upgrade without coupons shows its dialog too
        deliver(main, MainScreenDriver.link("qumanfen://alert/userLevelUpgrade",
                "{\"level\":6,\"title\":\"白银\",\"url\":\"/h5/views/vip.html\"}"));
        levelUp = (DialogFragment) MainScreenDriver.tagged(main.get(), "userLevelUpgrade");
        assertTrue(AppDriver.texts(levelUp.getView()).contains("LV.6"));

        // The https link goes straight to newIntent because deliver would fail its check that
        // MainActivity claims the link; it must change nothing.
        main.newIntent(new Intent(MainScreenDriver.link("https://h5", "{\"url\":\"/h5/views/coupon.html\"}")).setClass(main.get(), MainActivity.class));
        // The data is cut-off JSON, which must be ignored without a crash.
        deliver(main, MainScreenDriver.link("qumanfen://h5", "{\"url\":"));
        // %%% is neither a valid percent escape nor Base64, so the data can't be read at all.
        deliver(main, new Intent(Intent.ACTION_VIEW, Uri.parse("qumanfen://h5?data=%%%")));
        AppDriver.idle(500);
        // None of the three links pushed a page or started an activity.
        assertTrue(main.get().getCurrentPage() instanceof MainFragment);
        assertNull(MainScreenDriver.startedUrl());

        // The page may also be named under path instead of url.
        deliver(main, MainScreenDriver.link("qumanfen://h5", "{\"path\":\"/h5/views/coupon.html\"}"));
        assertEquals("/h5/views/coupon.html", MainScreenDriver.topPageUrl(main.get()));
    }
}
