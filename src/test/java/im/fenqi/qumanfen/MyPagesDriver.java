/*
 * Helpers for the VIP, my-page, user-info and settings tests. openMain waits for the online
 * config, starts MainActivity and agrees to a privacy page that sits on top. The other helpers tap
 * tabs and views, and find fragments or the top page of the ViewPager-backed stack. Every action
 * ends with an idle, so callers assert on a settled screen.
 */
package im.fenqi.qumanfen;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;

import im.fenqi.qumanfen.activity.MainActivity;
import im.fenqi.qumanfen.adapter.StackPagerAdapter;
import im.fenqi.qumanfen.core.OnlineConfigManager;
import im.fenqi.qumanfen.fragment.PrivacyFragment;
import im.fenqi.qumanfen.ui.main.MainTabs;

/** Support for the VIP, my page, user info and settings tests: the main screen past the privacy page, its tabs, fragment lookups and taps. */
public final class MyPagesDriver {

    private MyPagesDriver() {
    }

    /** MainActivity as started after login; a privacy page in the way is agreed to. */
    public static MainActivity openMain() {
        // The first get() starts loading the config. The loop then polls for up to 50 × 100 ms = 5
        // s until a privacy key arrives, and continues even if none does.
        OnlineConfigManager.get();
        for (int i = 0; i < 50 && OnlineConfigManager.get().getPrivacyKey() == null; i++) {
            AppDriver.idle(100);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getNewIntent()).setup().get();
        AppDriver.idle(500);
        // Only the top page of the stack is checked. A privacy fragment lower in the stack is left
        // alone.
        Object page = currentPage(main);
        if (page instanceof PrivacyFragment) {
            View view = ((Fragment) page).getView();
            ((CheckBox) view.findViewById(R.id.check_box_privacy)).setChecked(true);
            view.findViewById(R.id.btn_yes).performClick();
            AppDriver.idle(500);
        }
        return main;
    }

    /** Taps the main screen's tab with the given tag ("cash", "me"). */
    public static void tapTab(MainActivity main, String tag) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The tag is mapped to a tab index by MainTabs. An unknown tag gives a tab that getTabAt
        // cannot find, and the test fails with an exception.
        tabs.getTabAt(MainTabs.getInstance().getIndexByTag(tag)).view.performClick();
        AppDriver.idle(800);
    }

    /** The first fragment of the given class in the activity's fragment tree, or null. */
    public static <T> T find(FragmentActivity activity, Class<T> cls) {
        return find(activity.getSupportFragmentManager(), cls);
    }

    /**
     * Depth-first: each fragment is tested before its children, in getFragments order. Fragments
     * that are not added are not descended into.
     */
    private static <T> T find(FragmentManager manager, Class<T> cls) {
        for (Fragment f : manager.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Taps the view and lets the click (throttled by the app) and what it starts run. */
    public static void tap(View view) {
        view.performClick();
        // The 600 ms idle lets the app's click throttle and whatever the click started run before
        // the next tap.
        AppDriver.idle(600);
    }

    /** The top page of MainActivity's page stack. */
    public static Object currentPage(MainActivity main) {
        ViewPager root = main.findViewById(R.id.root);
        // Assumes the R.id.root ViewPager is backed by a StackPagerAdapter; the cast fails
        // otherwise.
        return ((StackPagerAdapter) root.getAdapter()).getCurrentPage();
    }
}
