/*
 * Exercises SingleActivity, whose pages are SalesPageFragment web pages stacked in one activity.
 * open sets the URL, title and the help group on a StackInfo once the web host is ready, then
 * builds the activity. Nothing is really loaded, so each test calls the shadow web view's
 * WebViewClient and WebChromeClient callbacks by hand and reads back the last loaded URL, the page
 * title, the started intents and getPagesCount, which counts pages pushed above the first. Two
 * tests also depend on a backend: one for the download and one for the main screen's resource
 * preload after login.
 */
package im.fenqi.qumanfen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Scanner;

import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.MainScreenDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.h5.H5Pages;

@RunWith(RobolectricTestRunner.class)
public class SingleActivityTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    private static SingleActivity open(String url, String title) {
        StackInfo info = new StackInfo();
        // The web host must be known before the intent is built, since relative URLs such as
        // /h5/views/help.html resolve against it.
        H5Pages.awaitWebHost();
        info.setUrl(url);
        info.setTitle(title);
        info.setGroupId("help");
        SingleActivity activity = Robolectric.buildActivity(SingleActivity.class, SingleActivity.getNewIntent(info)).setup().get();
        AppDriver.idle(200);
        return activity;
    }

    // a page loads with its title and progress, pushes its links as new pages, and back pops them
    @Test
    public void loadsThePageShowsTitleAndProgressPushesLinksAndPopsOnBack() {
        SingleActivity activity = open("https://web.example/h5/views/help.html", "帮助");
        SalesPageFragment page = H5Pages.top(activity);
        WebView web = H5Pages.web(page);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://web.example/h5/views/help.html", shadow.getLastLoadedUrl());
        assertEquals("帮助", H5Pages.title(page));
        assertNotNull(H5Pages.bridge(page));

        ProgressBar bar = page.getView().findViewById(R.id.pb);
        // Progress 40 is mirrored on the bar, which stays visible while loading.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadow.getWebChromeClient().onReceivedTitle(web, "帮助中心");
        // A received title that is only the page's address without its scheme is ignored, so the
        // earlier title stays.
        shadow.getWebChromeClient().onReceivedTitle(web, "web.example/h5/views/help.html");
        assertEquals("帮助中心", H5Pages.title(page));
        shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
        // After onPageFinished and the idle the bar is gone.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        AppDriver.idle(100);
        assertEquals(View.GONE, bar.getVisibility());

        // pull to refresh reloads the page
        int reloads = shadow.getReloadInvocations();
        // The count is compared with its value before, so only the one reload from onRefresh is
        // counted.
        page.onRefresh();
        assertEquals(reloads + 1, shadow.getReloadInvocations());

        // the same page with an anchor stays; another page is pushed with the group of this one
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://web.example/h5/views/help.html#faq"));
        // true means the link was taken over and pushed as a new page.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://web.example/h5/views/bill.html"));
        AppDriver.idle(200);
        SalesPageFragment pushed = H5Pages.top(activity);
        assertTrue(pushed != page);
        assertEquals("https://web.example/h5/views/bill.html", H5Pages.shadow(pushed).getLastLoadedUrl());
        // The pushed page inherits the help group set in open.
        assertEquals("help", pushed.getStackInfo().getGroupId());
        // getPagesCount counts pages above the first, so one push gives 1.
        assertEquals(1, activity.getPagesCount());

        // The pushed page's own back button pops it, bringing the count back to 0.
        H5Pages.tapBack(pushed);
        AppDriver.idle(200);
        assertEquals(page, H5Pages.top(activity));
        assertEquals(0, activity.getPagesCount());
        // With only the first page left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // tel: opens the dialer, qumanfen: links go through the router, a failed load shows the error page and retries
    @Test
    public void telAndAppLinksAndTheErrorPageWithRetry() throws Exception {
        // The relative URL is resolved against the web host, giving the full https address
        // asserted next.
        SingleActivity activity = open("/h5/views/help.html", "帮助");
        SalesPageFragment page = H5Pages.top(activity);
        WebView web = H5Pages.web(page);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://web.example/h5/views/help.html", shadow.getLastLoadedUrl());

        // tel: links are taken over and turned into an ACTION_DIAL intent carrying the same URI.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234"));
        AppDriver.idle(100);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        // The qumanfen link carries its target as Base64 JSON, as deep links do, here with an
        // absolute URL.
        String data = Base64.encodeToString(
                "{\"url\":\"https://web.example/h5/views/coupon.html\"}".getBytes("UTF-8"), Base64.NO_WRAP);
        // An app link from inside a page goes through the same router and pushes the page onto
        // this activity.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "qumanfen://h5?data=" + data));
        AppDriver.idle(200);
        SalesPageFragment coupon = H5Pages.top(activity);
        assertEquals("https://web.example/h5/views/coupon.html", H5Pages.shadow(coupon).getLastLoadedUrl());
        // Back pops the coupon page before the error check.
        activity.onBackPressed();
        AppDriver.idle(200);

        // -2 is WebViewClient's host-lookup error; the failed load swaps in the bundled error
        // asset.
        shadow.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://web.example/h5/views/help.html");
        assertEquals("file:///android_asset/error1.html", shadow.getLastLoadedUrl());
        // the error page's retry calls the bridge
        Scanner errorPage = new Scanner(activity.getAssets().open("error1.html"), "UTF-8").useDelimiter("\\A");
        // The \A delimiter makes next() return the whole asset, so the retry call is found
        // anywhere in it.
        assertTrue(errorPage.next().contains("window.Android.startRefresh()"));
        // The bridge's refresh reloads the URL that failed, not the error asset.
        H5Pages.run(H5Pages.bridge(page)::startRefresh);
        AppDriver.idle(100);
        assertEquals("https://web.example/h5/views/help.html", shadow.getLastLoadedUrl());
    }

    // a download is fetched and offered to a viewer (page gets "open in browser"), the web manifest's resources are cached after login and served from disk
    @Test
    public void downloadsFilesAndServesCachedResources() throws Exception {
        SingleActivity activity = open("https://web.example/h5/views/bill.html", "账单");
        SalesPageFragment page = H5Pages.top(activity);
        WebView web = H5Pages.web(page);
        ShadowWebView shadow = shadowOf(web);

        // The fetched file is offered through the app's FileProvider, so the viewer intent carries
        // a content URI and the mime type given here.
        shadow.getDownloadListener().onDownloadStart("https://web.example/img/bill-2019.png", "ua", null, "image/png", 100);
        Intent view = null;
        // Polls for up to 50 × 100 ms, since the viewer starts only once the file has been
        // fetched.
        for (int i = 0; i < 50 && view == null; i++) {
            AppDriver.idle(100);
            view = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        assertTrue(view.getDataString().startsWith("content://im.fenqi.qumanfen.fileprovider/"));
        // After a download the toolbar's first menu item offers opening the page in a browser.
        MenuItem browser = ((Toolbar) page.getView().findViewById(R.id.toolbar)).getMenu().getItem(0);
        assertEquals("用浏览器打开", browser.getTitle().toString());
        page.onMenuItemClick(browser);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The browser intent opens the page's own URL, not the downloaded file.
        assertEquals("https://web.example/h5/views/bill.html", open.getDataString());

        // the main screen of a logged-in user preloads the web manifest's resources
        MainScreenDriver.login();
        // Opening the main screen as a logged-in user starts the preload, and the web view checked
        // below belongs to the earlier SingleActivity, so the cache serves every web view.
        MainScreenDriver.open(null);
        // The script lives on a different host from the pages, so caching is not limited to the
        // page host.
        String script = "https://h5.lender.example/ltvfe/cl/js/app.js";
        WebResourceResponse cached = null;
        // Polls for up to 50 × 100 ms until the preload has stored the script.
        for (int i = 0; i < 50 && cached == null; i++) {
            AppDriver.idle(100);
            cached = shadow.getWebViewClient().shouldInterceptRequest(web, script);
        }
        assertNotNull(cached);
        assertEquals("application/javascript", cached.getMimeType());
        // Only the body's first line is compared.
        assertEquals("window.qumanfenReady = true;", new Scanner(cached.getData(), "UTF-8").nextLine());
        // null for a resource outside the cache lets the web view fetch it over the network.
        assertNull(shadow.getWebViewClient().shouldInterceptRequest(web, "https://web.example/img/none.png"));
    }

    // an easyLoad page keeps its links in place; .apk links and the bridge's wvjbscheme are never pushed
    @Test
    public void easyLoadPagesKeepLinksInPlaceAndApkLinksAreNotPushed() throws Exception {
        // easyLoad only starts an intent, which the test then builds the activity from.
        SingleActivity.easyLoad(RuntimeEnvironment.getApplication(), "https://web.example/h5/views/product.html");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SingleActivity activity = Robolectric.buildActivity(SingleActivity.class, intent).setup().get();
        AppDriver.idle(200);
        SalesPageFragment page = H5Pages.top(activity);
        WebView web = H5Pages.web(page);
        // The page's bridge context reports disableAutoPush as true for an easyLoad page.
        assertTrue(new JSONObject(H5Pages.call(H5Pages.bridge(page)::getContext)).getBoolean("disableAutoPush"));
        // With that flag an ordinary link loads in place instead of being pushed.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://web.example/h5/views/apply.html"));
        // The bridge's wvjbscheme URL is still taken over, yet the count below shows it pushed
        // nothing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wvjbscheme://__BRIDGE_LOADED__"));

        SingleActivity other = open("https://web.example/h5/views/help.html", "帮助");
        WebView otherWeb = H5Pages.web(H5Pages.top(other));
        // An .apk link on an ordinary page is not loaded in place, and the count below shows it is
        // not pushed either.
        assertFalse(shadowOf(otherWeb).getWebViewClient().shouldOverrideUrlLoading(otherWeb, "https://web.example/app/qumanfen.apk"));
        AppDriver.idle(200);
        // Both activities still hold only their first page.
        assertEquals(0, activity.getPagesCount());
        assertEquals(0, other.getPagesCount());
    }
}
