/*
 * Runs a page stack on a ViewPager. Each Bundle names a fragment class under "fragment" and is
 * passed as that fragment's arguments, and a page's position is its depth in the stack. push adds
 * a bundle and scrolls to it, while the pop methods only scroll back; onPageScrollStateChanged
 * then drops every bundle above the current page once scrolling settles. getItemPosition keeps a
 * fragment only while its arguments are still found in the stack. saveState and restoreState carry
 * the stack across recreation under "stacks".
 */
package im.fenqi.qumanfen.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.module.js.JsCallbackListener;
import im.fenqi.module.js.model.LoginArgs;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.fragment.BaseFragment;
import im.fenqi.qumanfen.fragment.MainFragment;
import im.fenqi.qumanfen.view.FixedViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class StackPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    protected final FixedViewPager viewPager;
    protected final Activity activity;
    /**
     * The bottom entry is the main page and the top entry is the last page pushed.
     */
    protected final Stack<Bundle> stack = new Stack<>();
    /**
     * True from construction until clearActivityBackToFrontFlag is called; nothing here sets it
     * again.
     */
    private boolean backToFront = false;

    public StackPagerAdapter(AppCompatActivity act, FixedViewPager viewPager) {
        super(act.getSupportFragmentManager());
        this.activity = act;
        this.viewPager = viewPager;
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setAdapter(this);
        this.viewPager.addOnPageChangeListener(this);
        backToFront = true;
    }

    @Override
    public Parcelable saveState() {
        Parcelable parcelable = super.saveState();
        if (null != parcelable) {
            // Saved only when the base adapter produced a Bundle; the list keeps the stack's
            // bottom-to-top order.
            final ArrayList<Bundle> stacks = new ArrayList<Bundle>(stack);
            ((Bundle) parcelable).putParcelableArrayList("stacks", stacks);
        }
        return parcelable;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
        if (null == state) {
            return;
        }

        List<Bundle> stacks = ((Bundle) state).getParcelableArrayList("stacks");
        if (null == stacks) {
            return;
        }

        // 重新填充栈数据
        stack.removeAllElements();
        stack.addAll(stacks);

        // 恢复时用顶部2个页面实际的参数替换栈中数据
        if (stack.size() >= 1) {
            // Restored bundles are new objects, so indexOf would not find the restored fragments'
            // arguments and getItemPosition would drop those fragments. Putting each fragment's
            // own arguments back at the top two positions keeps them. Example: with 3 entries,
            // positions 2 and 1 get fragment arguments and position 0 keeps the restored bundle.
            for (int i = 1; i < 3; i++) {
                int pos = stack.size() - i;
                if (pos < 0) {
                    break;
                }

                Fragment fragment = (Fragment) getPage(pos);
                Bundle bundle = fragment.getArguments();
                stack.set(pos, bundle);
            }
        }

        notifyDataSetChanged();
    }

    // ViewPager Adapter

    @Override
    public int getCount() {
        return stack.size();
    }

    @Override
    public Fragment getItem(int position) {
        AppLogger.debug("PagerAdapter", "getItem " + position);
        if (position >= stack.size() || position < 0) {
            return null;
        }

        String tag = stack.get(position).getString("fragment");
        Bundle arguments = stack.get(position);
        return Fragment.instantiate(activity, tag, arguments);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy this fragment after notifyDataSetChanged;
        // POSITION_UNCHANGED keeps it where it is.
        Bundle bundle = ((Fragment) object).getArguments();
        int pos = stack.indexOf(bundle);
        if (pos >= 0) {
            return POSITION_UNCHANGED;
        }

        return POSITION_NONE;
    }

    // End of ViewPager Adapter

    public Bundle getMainFragmentBundle() {
        if (stack != null && stack.size() > 0) {
            return stack.get(0);
        }
        return null;
    }

    public boolean isActivityBackToFront() {
        return backToFront;
    }

    public void clearActivityBackToFrontFlag() {
        this.backToFront = false;
    }

    public synchronized void push(Bundle bundle, boolean clear) {
        // With clear, this one page replaces the whole stack and no scroll is made. Otherwise
        // touch stays disabled until onPageScrollStateChanged sees the scroll go idle, so the user
        // cannot swipe during the animation to the new top page.
        if (clear) {
            stack.clear();
            stack.push(bundle);
            notifyDataSetChanged();
        } else {
            viewPager.setTouchEventEnable(false);
            stack.push(bundle);
            notifyDataSetChanged();
            viewPager.setCurrentItem(stack.indexOf(bundle), true);
        }
    }

    public synchronized void pop(boolean refresh) {
        Object obj = getCurrentPage();
        // A current page that implements JsCallbackListener can take over the pop by returning
        // true from handlePopAction.
        if (null != obj && obj instanceof JsCallbackListener
                && ((JsCallbackListener) obj).handlePopAction()) {
            return;
        }

        int pos = viewPager.getCurrentItem();
        // At the bottom page, popping closes the activity. Otherwise it scrolls one page back, and
        // the page left above is removed from the stack once the scroll goes idle.
        if (pos <= 0) {
            activity.finish();
        } else {
            pos--;
            viewPager.setCurrentItem(pos, true);

            if (refresh) {
                refreshPage(pos);
            }
        }
    }

    public synchronized void resetStacks(Bundle[] bundles) {
        resetStacks(bundles, true);
    }

    public void resetStacks(Bundle[] bundles, boolean smoothScroll) {
        synchronized (this) {
            // Keeps only the bottom bundle, then pushes the new bundles in array order, so the
            // last one becomes the top.
            while (stack.size() > 1) {
                stack.pop();
            }

            if (null == bundles || bundles.length == 0) {
                notifyDataSetChanged();

                viewPager.setCurrentItem(0, smoothScroll);
                return;
            }

            for (Bundle bundle : bundles) {
                stack.push(bundle);
            }

            notifyDataSetChanged();
            // Jumping without animation to the page below the new top first means the smooth
            // scroll covers only one page. Example: main plus three bundles gives size 4, so it
            // jumps to 2 and then scrolls to 3.
            if (stack.size() >= 2) {
                viewPager.setCurrentItem(stack.size() - 2, false);
            }
            if (stack.size() >= 1) {
                viewPager.setCurrentItem(stack.size() - 1, smoothScroll);
            }
        }
    }

    public void pop(String stackId, boolean refresh) {
        synchronized (this) {
            if (TextUtils.isEmpty(stackId)) {
                pop(refresh);
                return;
            }

            Stack<Bundle> pageStack = new Stack<Bundle>();
            // Collects the run of bundles at the top of the stack whose StackInfo under "data" has
            // this group id, stopping at the first one that does not match. pageStack ends with
            // the lowest of them on top.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Bundle pageBundle = stack.get(i);
                StackInfo info = pageBundle.getParcelable("data");
                if (null == info || !stackId.equals(info.getGroupId())) {
                    break;
                }
                pageStack.push(pageBundle);
            }

            if (pageStack.size() > 0) {
                // The lowest page of the group is kept out of the removal. Example: [main, A, g1,
                // g2, g3] with group pages g1 to g3 removes g2 and g3, leaving [main, A, g1]. pos
                // 1 then scrolls to A, and g1 is dropped when the scroll goes idle. If no top page
                // matches, this acts as an ordinary pop.
                pageStack.pop();
            } else {
                pop(refresh);
                return;
            }


            if (pageStack.size() > 0) {
                stack.removeAll(pageStack);
                notifyDataSetChanged();
            }
            // Targets the page just below the new top, clamped to 0 when only one page remains.
            int pos = stack.size() - 2;
            if (pos < 0) {
                pos = 0;
            }

            viewPager.setCurrentItem(pos, true);
            if (refresh) {
                refreshPage(pos);
            }
        }
    }


    /**
     * JsCallbackListener pages get startRefresh and then onRefresh, and a MainFragment refreshes
     * its tab pages; any other page is left as it is.
     */
    private void refreshPage(int pos) {
        Object obj = getPage(pos);
        if (obj instanceof JsCallbackListener) {
            JsCallbackListener listener = (JsCallbackListener) obj;
            listener.startRefresh();
            listener.onRefresh();
        } else if (obj instanceof MainFragment) {
            ((MainFragment) obj).refreshTabPages();
        }
    }

    public Object getPage(int pos) {
        if (pos >= stack.size() || pos < 0) {
            return null;
        }

        // Returns the fragment the base adapter already holds for this position, or creates one
        // through getItem.
        return instantiateItem(viewPager, pos);
    }

    public Object getCurrentPage() {
        int pos = viewPager.getCurrentItem();
        return getPage(pos);
    }

    public void onReLogin(LoginArgs args) {
        if (args != null) {
            int pos = viewPager.getCurrentItem();
            // Notifies every BaseFragment from the current page down to the bottom; pages above
            // the current one are not notified.
            while (pos >= 0) {
                Object fragment = getPage(pos);
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onReLogin(args);
                }
                pos--;
            }
        } else {
            AppLogger.error("onReLogin args is null!");
        }
    }

    /*
     * A callback method invoked when the page scroll state changes.
     * ViewPager.OnPageChangeListener
     */
    @Override
    public void onPageScrollStateChanged(int state) {

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            viewPager.setTouchEventEnable(true);
            // Drops every bundle above the page the scroll settled on. Example: a stack of size 4
            // settling on page 1 pops two bundles, leaving size 2.
            int pos = viewPager.getCurrentItem() + 1;
            if (stack.size() > pos) {
                while (stack.size() > pos) {
                    stack.pop();
                }

                notifyDataSetChanged();
            }
            if (getCurrentPage() instanceof BaseFragment) {
                ((BaseFragment) getCurrentPage()).onPageScrollIdle();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

        // Fires event 1 when the selected page is not the top one, which means the user moved
        // back, and also whenever page 0 is selected. Example: with 3 pages, selecting 1 fires and
        // selecting 2 does not.
        if (getCount() - 1 > position || position == 0) {
            onPageEvent(1);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageEvent(int event) {
        Object obj = getCurrentPage();
        if (null == obj || !(obj instanceof BaseFragment)) {
            return;
        }

        int pos = viewPager.getCurrentItem();
        if (pos < 0 || pos >= stack.size()) {
            return;
        }

        // Only a visible BaseFragment whose position is still inside the stack receives the event,
        // together with its own bundle.
        Bundle bundle = stack.get(pos);
        BaseFragment fragment = (BaseFragment) obj;
        if (fragment.isVisible()) {
            fragment.onPageEvent(event, bundle);
        }
    }

    public int getPagesCount() {
        // Counts the page views attached to the ViewPager, which can differ from the stack size
        // that getCount returns.
        return viewPager.getChildCount();
    }

    public void onPageStart() {
        Object obj = getCurrentPage();
        if (null == obj || !(obj instanceof BaseFragment)) {
            return;
        }

        int pos = viewPager.getCurrentItem();
        if (pos < 0 || pos >= stack.size()) {
            return;
        }

        // Uses the same checks as onPageEvent but passes no bundle.
        BaseFragment fragment = (BaseFragment) obj;
        if (fragment.isVisible()) {
            fragment.onPageStart();
        }
    }

    public void onPageEnd() {
        Object obj = getCurrentPage();
        if (null == obj || !(obj instanceof BaseFragment)) {
            return;
        }

        int pos = viewPager.getCurrentItem();
        if (pos < 0 || pos >= stack.size()) {
            return;
        }

        // Uses the same checks as onPageStart, for the end of the page's visible time.
        BaseFragment fragment = (BaseFragment) obj;
        if (fragment.isVisible()) {
            fragment.onPageEnd();
        }
    }
}
