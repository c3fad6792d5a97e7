/*
 * Hosts a stack of fragments in one full-window container and implements JsStackHost, so pages can
 * push, pop and refresh one another. onCreate adds a SalesPageFragment built from the StackInfo
 * extra "data" as the root page. pushStack adds fragments named in a bundle, and popStack removes
 * pages by group id or by back-stack pop, finishing the activity when nothing is left to pop. The
 * back key goes through popStack unless a page has turned it off with enableGesture.
 */
package im.fenqi.qumanfen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;

import im.fenqi.module.js.JsCallbackListener;
import im.fenqi.module.js.JsStackHost;
import im.fenqi.module.js.model.ImagesChooserInfo;
import im.fenqi.module.js.model.LoginArgs;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.module.js.model.UploadImagesInfo;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.fragment.BaseFragment;
import im.fenqi.qumanfen.fragment.MainFragment;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.view.FixedFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SingleActivity extends BaseActivity implements JsStackHost {

    /**
     * True while a page has turned off the back key through enableGesture with the reason
     * "backKey". While it is true, onBackPressed does nothing.
     */
    private boolean gestureDisabled = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FixedFrameLayout container = new FixedFrameLayout(this);
        container.setId(R.id.container);
        container.setFitsSystemWindows(true);
        setContentView(container);
        // The root page is added only on a fresh start, because after recreation the fragment
        // manager restores the existing fragments and another root would duplicate it.
        if (savedInstanceState == null) {
            Fragment fragment = new SalesPageFragment();
            StackInfo extra = getIntent().getParcelableExtra("data");
            Bundle bundle = SalesPageFragment.PageBundle(extra);
            fragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override protected void onResumeFragments() {
        super.onResumeFragments();
        Fragment fragment = getVisibleFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onPageStart();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        Fragment fragment = getVisibleFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onPageEnd();
        }
    }

    /**
     * Returns the first visible fragment in the manager's list. If none is visible but the list
     * holds exactly one fragment, that one is returned; otherwise the result is null.
     */
    private Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f.isVisible()) {
                return f;
            }
        }
        if (fragments.size() == 1) {
            return fragments.get(0);
        }
        return null;
    }

    @Override
    public int getPagesCount() {
        // Counts only back-stack entries, so the root page added in onCreate is left out: the root
        // plus two pushed pages gives 2.
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    @Override
    public boolean enableGesture(boolean enable, String reason) {
        // Only the "backKey" reason has any effect, and the method returns false in every case.
        if (reason.equals("backKey"))
            gestureDisabled = !enable;

        return false;
    }

    @Override
    public void pushStack(Bundle bundle) {
        // The bundle's "fragment" string is the class to instantiate, and the whole bundle becomes
        // that fragment's arguments. The page is recorded on the back stack, so a pop without a
        // group removes it. commitAllowingStateLoss lets the push go through even after state has
        // been saved.
        Fragment fragment = Fragment.instantiate(this, bundle.getString("fragment"), bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, fragment, fragment.toString());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void pushStack(Bundle bundle, boolean redirect) {
        Fragment fragment = Fragment.instantiate(this, bundle.getString("fragment"), bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (redirect) {
            // A redirect replaces the container's content and is not recorded on the back stack,
            // so back does not return to the replaced page.
            fragmentTransaction.replace(R.id.container, fragment, fragment.toString());
        } else {
            fragmentTransaction.add(R.id.container, fragment, fragment.toString());
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void resetStacks(ArrayList<StackInfo> list) {

    }

    @Override
    public void popStack(String groupId, boolean refreshTop) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // With a group id, one transaction removes every fragment whose "data" StackInfo
            // carries that group id. If nothing matches, nothing is removed and refreshTop is
            // ignored.
            if (groupId != null) {
                List<Fragment> fragments = fragmentManager.getFragments();
                ArrayList<Fragment> delFragments = new ArrayList<>();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            Bundle bundle = fragment.getArguments();
                            if (bundle != null) {
                                StackInfo stackInfo = bundle.getParcelable("data");
                                if (stackInfo != null) {
                                    if (groupId.equals(stackInfo.getGroupId())) {
                                        delFragments.add(fragment);
                                    }
                                }
                            }
                        }
                    }
                }
                if (delFragments.size() > 0) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    for (Fragment fragment : delFragments) {
                        fragmentTransaction.remove(fragment);
                    }
                    // Committed now, so refreshTopFragment below sees the new top.
                    fragmentTransaction.commitNowAllowingStateLoss();
                    if (refreshTop) {
                        refreshTopFragment();
                    }
                }
            } else {
                // Without a group id, one back-stack entry is popped synchronously. If nothing can
                // be popped, the activity finishes, with RESULT_OK set only when refreshTop is
                // true.
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    if (refreshTop) {
                        setResult(RESULT_OK);
                    }
                    finish();
                } else {
                    if (refreshTop) {
                        refreshTopFragment();
                    }
                }
            }
        } else {
            // The back stack is already empty, so only the root page remains and the activity
            // finishes.
            if (refreshTop) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    /**
     * Refreshes only the top visible fragment, the last one added. Fragments that are neither
     * JsCallbackListener nor MainFragment are left alone.
     */
    private void refreshTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The loop stops at the first visible fragment from the end, whether or not that fragment
        // was refreshed.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.isVisible()) {
                if (fragment instanceof JsCallbackListener) {
                    JsCallbackListener callbackListener = (JsCallbackListener) fragment;
                    callbackListener.startRefresh();
                    callbackListener.onRefresh();
                } else if (fragment instanceof MainFragment) {
                    MainFragment mainFragment = (MainFragment) fragment;
                    mainFragment.refreshTabPages();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!gestureDisabled) {
            // Pops one page without a group, or finishes with no result when no page is left to
            // pop.
            popStack(null, false);
        }
    }

    @Override
    public void openImagesChooser(ImagesChooserInfo imagesChooserInfo, Fragment fragment) {

    }

    @Override
    public void uploadImages(UploadImagesInfo uploadImagesInfo, Fragment fragmentToNoti) {

    }

    @Override public void OAuthAccount(LoginArgs callbackArgs) {
        onTokenInvalid(null);
    }

    public static Intent getNewIntent(StackInfo data) {
        Intent intent = new Intent(App.getInstance(), SingleActivity.class);
        intent.putExtra("data", data);
        return intent;
    }

    /**
     * Opens the URL as the root page of a new SingleActivity, and a null context is ignored.
     * Unlike easyLoad, it adds no FLAG_ACTIVITY_NEW_TASK.
     */
    public static void load(Context context, String url) {
        if (context == null) {
            return;
        }
        StackInfo stackInfo = new StackInfo();
        stackInfo.setUrl(url);
        Intent intent = getNewIntent(stackInfo);
        context.startActivity(intent);
    }

    public static void easyLoad(Context context, String url) {
        if (context == null) {
            return;
        }
        StackInfo stackInfo = new StackInfo();
        stackInfo.setUrl(url);
        // Adds the context JSON {"disableAutoPush":true} to the StackInfo. FLAG_ACTIVITY_NEW_TASK
        // lets a context that is not an activity start the screen.
        JsonObject extra = new JsonObject();
        extra.addProperty("disableAutoPush", true);
        stackInfo.setContext(extra.toString());
        Intent intent = getNewIntent(stackInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
