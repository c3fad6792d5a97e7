/*
 * Helpers for the main-screen tests, all run on Robolectric's main looper against the test
 * backend. login and applicationTo prepare a backend user and their application. open starts
 * MainActivity, past the privacy page, and the remaining helpers read back what the screen shows.
 * Activity-start helpers consume Robolectric's queue of started intents, so clearStarted is called
 * before an action and startedUrl after it. pullDown needs a SwipeRefreshLayout that has already
 * been laid out, because it reads the layout's width.
 */
package im.fenqi.qumanfen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Random;

import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.activity.MainActivity;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.fragment.PrivacyFragment;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.model.WxUserInfo;

/** Support for the main-screen tests: a new user logged in as LoginActivity does, MainActivity past the privacy page, screen lookups. */
public final class MainScreenDriver {
    /**
     * One generator shared by every login() call in the JVM. It draws the random part of each new
     * mobile number.
     */
    private static final Random RANDOM = new Random();

    private MainScreenDriver() {
    }

    /** Logs a new mobile in through the app's own calls (code, authentication, AccountManager.login). */
    public static User login() {
        // The format always pads to eight digits, so the number is always 11 characters long. For
        // example, nextInt returning 42 gives "13700000042".
        return SessionSteps.logIn("137" + String.format(Locale.US, "%08d", RANDOM.nextInt(100000000)));
    }

    /** Moves the user's application on through the backend: 10 applied, 50 approved, -20 refused (WeChat skipped). */
    public static void applicationTo(User user, int status) throws InterruptedException {
        // blockingFirst waits for the backend's answer, so the apply exists before any status
        // change is made.
        QumanfenApi.createOpenCardApply(user.getId(), 0).blockingFirst();
        // Status 10 stops after the apply. Any other status uploads WeChat info whose last flag is
        // false only for 50; -20, or any other value, passes true.
        if (status != 10) {
            QumanfenApi.uploadWechatInfo(WxUserInfo.create("wx", user.getId(), null, status != 50)).blockingFirst();
            // Waits 2.1 s on the real clock after the upload before returning.
            Thread.sleep(2100);
        }
    }

    /** Starts MainActivity (after the splash permissions) and accepts the privacy page when it shows. */
    public static ActivityController<MainActivity> open(Intent intent) {
        // The permissions are granted before setup, so the activity's permission checks pass
        // without a request being shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // A null intent falls back to the plain MainActivity intent. setup() drives the activity
        // through create, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                intent != null ? intent : MainActivity.getNewIntent()).setup();
        AppDriver.idle(300);
        // Only top-level fragments are checked. A PrivacyFragment without a view is skipped. The
        // box must be checked before btn_yes is clicked.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PrivacyFragment && f.getView() != null) {
                ((CheckBox) f.getView().findViewById(R.id.check_box_privacy)).setChecked(true);
                f.getView().findViewById(R.id.btn_yes).performClick();
                AppDriver.idle(600);
            }
        }
        return main;
    }

    /** The fragment with this tag in the activity or any fragment's child manager, or null. */
    public static Fragment tagged(FragmentActivity activity, String tag) {
        return tagged(activity.getSupportFragmentManager(), tag);
    }

    /**
     * Tries this manager first, then goes depth-first into the child managers of added fragments.
     * The loop condition stops at the first match, and fragments that are not added are not
     * entered.
     */
    private static Fragment tagged(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            Fragment f = manager.getFragments().get(i);
            found = f.isAdded() ? tagged(f.getChildFragmentManager(), tag) : null;
        }
        return found;
    }

    /** A deep link as a browser sends it. */
    public static Intent link(String uri, String json) {
        // NO_WRAP keeps the Base64 text on one line, so no newline enters the URI. A null json
        // leaves the uri unchanged.
        String data = json == null ? "" : "?data=" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri + data));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    /** The first visible view under root that shows exactly this text. */
    public static View find(View root, String text) {
        // A view that is not VISIBLE prunes its whole subtree. The walk is depth-first in child
        // order, so the first match in that order wins.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // String.valueOf turns null text into "null" instead of throwing.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Forgets the activities started so far. */
    public static void clearStarted() {
        // Each call removes one intent from Robolectric's started-activity queue, so the loop ends
        // when the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop
        }
    }

    /** The page url of the activity started last (SingleActivity's "data"), or its data uri. */
    public static String startedUrl() {
        // Consumes the most recently started intent. A second call returns the one started before
        // it, or null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        StackInfo info = next.getParcelableExtra("data");
        // Without a StackInfo the result is the action and the data string joined by a space,
        // printing "null" for either part that is missing.
        return info != null ? info.getUrl() : next.getAction() + " " + next.getDataString();
    }

    /** The url of the page on top of MainActivity's page stack, or null when that is no web page. */
    public static String topPageUrl(MainActivity main) {
        Object page = main.getCurrentPage();
        // Only SalesPageFragment pages carry a StackInfo under "data" in their arguments; any
        // other page, or no page, gives null.
        return page instanceof SalesPageFragment
                ? ((StackInfo) ((SalesPageFragment) page).getArguments().getParcelable("data")).getUrl() : null;
    }

    /**
     * Pulls the refresh layout down from its top as a finger does. Robolectric steps view
     * animations without calling View.onAnimationEnd, which SwipeRefreshLayout's spinner waits
     * for before it tells its listener; so the spinner's end is signalled here as Android does.
     */
    public static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // The events share one down time t. Moves are spaced 16 ms apart, and y steps 80 px from
        // 10 to 810, a drag of 800 px.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 810, 0));
        AppDriver.idle(300);
        // The spinner's end is only signalled when the pull started a refresh. The reflective
        // lookups throw if the field or method is absent, and the exception passes to the test.
        if (layout.isRefreshing()) {
            Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            circle.setAccessible(true);
            Object view = circle.get(layout);
            Method end = view.getClass().getMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(view);
        }
    }
}
