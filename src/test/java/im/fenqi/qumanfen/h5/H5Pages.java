/*
 * Helpers that reach into a hosted page from a test: find the top page fragment, unwrap its system
 * WebView and its shadow, and fetch the bridge object registered on it. The tests first wait for
 * the web host, then pick a page with top(), then read its WebView, shadow or bridge. Bridge
 * methods are driven through call or run, which run them off the test's main thread. The title and
 * tapBack helpers read and press the page's own action bar views.
 */
package im.fenqi.qumanfen.h5;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import im.fenqi.module.js.HybridWebManager;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.view.CenterTitleActionBar;

/** Reads a hosted page as the page and the user meet it: its system WebView, bridge and title. */
public final class H5Pages {
    private H5Pages() {
    }

    /** Waits for the app's lazy start to name the web host (pages given as paths load under it). */
    public static void awaitWebHost() {
        // Polls at most 100 times, idling 20 ms each time, so about two seconds. It returns
        // quietly if the host is still null, and later path-based loads then have no host to
        // resolve against.
        for (int i = 0; i < 100 && HybridWebManager.getInstance().getHost() == null; i++) {
            AppDriver.idle(20);
        }
    }

    /** The page on top of the activity's fragment container. */
    public static SalesPageFragment top(FragmentActivity activity) {
        // The last SalesPageFragment in the manager's list wins, which is the most recently added
        // page. The result is null when the activity holds none.
        SalesPageFragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SalesPageFragment) {
                top = (SalesPageFragment) f;
            }
        }
        return top;
    }

    /** The system WebView the X5 view falls back to. */
    public static WebView web(SalesPageFragment page) {
        // Unwraps twice: the fragment's web view gives the X5 WebView, and its getView gives the
        // inner view. The cast throws ClassCastException whenever that inner view is not a system
        // WebView.
        return (WebView) ((com.tencent.smtt.sdk.WebView) page.getWebView().getView()).getView();
    }

    public static ShadowWebView shadow(SalesPageFragment page) {
        return shadowOf(web(page));
    }

    /** The object the page reaches as window.Android. */
    public static XJsInterface bridge(SalesPageFragment page) {
        // "Android" must match the name the app registered the interface under. The shadow returns
        // null for an unknown name, and the cast fails if the object is not an XJsInterface.
        return (XJsInterface) shadow(page).getJavascriptInterface("Android");
    }

    /** Runs a call as the page makes it: on the WebView's JavaBridge thread, not the main thread. */
    public static <T> T call(Callable<T> call) throws Exception {
        // A fresh executor per call gives each call its own non-main thread. get waits at most 10
        // seconds and then throws TimeoutException, and an exception from the call arrives wrapped
        // in ExecutionException. shutdown in finally releases the thread even on timeout, though
        // it does not interrupt a task still running.
        ExecutorService bridge = Executors.newSingleThreadExecutor();
        try {
            return bridge.submit(call).get(10, TimeUnit.SECONDS);
        } finally {
            bridge.shutdown();
        }
    }

    public static void run(Runnable call) throws Exception {
        // Executors.callable wraps the Runnable so that it returns null.
        call(Executors.callable(call));
    }

    public static String title(SalesPageFragment page) {
        return ((CenterTitleActionBar) page.getView().findViewById(R.id.custom_actionbar)).getTitle();
    }

    /** Taps the arrow (or close) button at the left of the page's action bar. */
    public static void tapBack(SalesPageFragment page) {
        Toolbar toolbar = page.getView().findViewById(R.id.toolbar);
        // Clicks every ImageButton child, not just the first, so a toolbar showing two such
        // buttons gets both pressed.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

}
