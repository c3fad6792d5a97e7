/*
 * Hosts a stack of fragments in a single FrameLayout container, starting with a SalesPageFragment
 * built from the StackInfo extra "data". JsStackHost push calls either add a fragment on the
 * fragment back stack or replace the container's contents. popStack either removes every fragment
 * whose "data" StackInfo matches a group id or pops one back-stack entry, and it finishes the
 * activity when there is nothing to pop. Lifecycle callbacks send onPageStart and onPageEnd to the
 * visible BaseFragment, and load() starts this activity for a bare URL.
 */
package im.fenqi.qumanfen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

public class PresentActivity extends BaseActivity implements JsStackHost {
    /**
     * First page, set only on a fresh start; after a restore it stays null, so onResume skips it.
     */
    private SalesPageFragment fragment;
    private boolean backKeyDisabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout container = new FixedFrameLayout(this);
        container.setId(R.id.container);
        container.setFitsSystemWindows(true);
        setContentView(container);

        // On restore the fragment manager brings back the added fragments, so the first page is
        // created only on a fresh start.
        if (savedInstanceState == null) {
            fragment = new SalesPageFragment();
            StackInfo stackInfo = getIntent().getParcelableExtra("data");
            fragment.setArguments(SalesPageFragment.PageBundle(stackInfo));

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // The first page is not put on the back stack, so back-stack counts refer only to
            // pages pushed later.
            fragmentTransaction.add(R.id.container, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Fragment presentFragment = getVisibleFragment();
        if (presentFragment != null && presentFragment instanceof BaseFragment) {
            BaseFragment page = (BaseFragment) presentFragment;
            page.onPageStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Fragment presentFragment = getVisibleFragment();
        if (presentFragment != null && presentFragment instanceof BaseFragment) {
            ((BaseFragment) presentFragment).onPageEnd();
        }
    }

    /**
     * Returns the first visible fragment; when none is visible, it falls back to the only fragment
     * if there is exactly one, and otherwise returns null.
     */
    private Fragment getVisibleFragment() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        if (fragments.size() == 1) {
            return fragments.get(0);
        }
        return null;
    }



    @Override
    protected void onResume() {
        super.onResume();
        if (fragment != null) {
            // Re-applied on every resume, with left-button type 2 and no payload.
            fragment.setLeftButton(2, null, true);
        }
    }

    @Override
    public int getPagesCount() {
        // The first page has no back-stack entry: with one pushed page this returns 1.
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    @Override
    public boolean enableGesture(boolean enabled, String key) {
        // Only "backKey" has an effect here; every key returns false.
        if (key.equals("backKey")) {
            backKeyDisabled = !enabled;
        }
        return false;
    }

    @Override
    public void openImagesChooser(ImagesChooserInfo paramsInfo, Fragment fragment) {

    }

    @Override
    public void uploadImages(UploadImagesInfo info, Fragment fragment) {

    }

    /**
     * The page class name comes from the "fragment" key and the same bundle becomes its arguments;
     * the add is recorded on the back stack so back removes it, and commitAllowingStateLoss lets
     * the push run after state has been saved.
     */
    @Override
    public void pushStack(Bundle pageBundle) {
        String clsName = pageBundle.getString("fragment");
        Fragment page = Fragment.instantiate(this, clsName, pageBundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.container, page, page.toString());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void pushStack(Bundle bundle, boolean replace) {
        String clsName = bundle.getString("fragment");
        Fragment page = Fragment.instantiate(this, clsName, bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Replace swaps out the container's fragments without a back-stack entry, so back does not
        // return to the replaced page.
        if (replace) {
            fragmentTransaction.replace(R.id.container, page, page.toString());
        } else {
            fragmentTransaction.add(R.id.container, page, page.toString());
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * With an empty back stack it finishes, setting RESULT_OK when refresh is asked. With a
     * groupId, all fragments whose "data" argument has that group are removed in one transaction
     * rather than by popping. Without one, a single entry is popped at once. Example: groupId null
     * and two entries remove the top page and, with refresh, reload the page beneath.
     */
    @Override
    public void popStack(String groupId, boolean refresh) {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            if (groupId != null) {
                List<Fragment> fragments = fm.getFragments();
                ArrayList<Fragment> autoRemove = new ArrayList<>();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            Bundle args = fragment.getArguments();
                            StackInfo stackInfo;
                            if (args != null && (stackInfo = args.getParcelable("data")) != null
                                    && groupId.equals(stackInfo.getGroupId())) {
                                autoRemove.add(fragment);
                            }
                        }
                    }
                }

                if (autoRemove.size() > 0) {
                    FragmentTransaction transaction = fm.beginTransaction();
                    for (Fragment fragment : autoRemove) {
                        transaction.remove(fragment);
                    }
                    transaction.commitAllowingStateLoss();
                    if (refresh) {
                        refreshVisibleFragment();
                    }
                }
            } else {
                boolean popRet = getSupportFragmentManager().popBackStackImmediate();
                // A failed pop ends the activity like an empty stack does.
                if (!popRet) {
                    if (refresh) {
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                } else {
                    if (refresh) {
                        refreshVisibleFragment();
                    }
                }
            }
        } else {
            if (refresh) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void resetStacks(ArrayList<StackInfo> stackList) {
    }

    /**
     * Acts on the first visible fragment only: a JsCallbackListener gets startRefresh then
     * onRefresh, a MainFragment reloads its tabs, and the JsCallbackListener check is made first.
     */
    private void refreshVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment presentFragment : fragments) {
            if (presentFragment.isVisible()) {
                if (presentFragment instanceof JsCallbackListener) {
                    JsCallbackListener listener = (JsCallbackListener) presentFragment;
                    listener.startRefresh();
                    listener.onRefresh();
                } else if (presentFragment instanceof MainFragment) {
                    ((MainFragment) presentFragment).refreshTabPages();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back pops one page, or finishes at the first page, unless the back key was disabled.
        if (!backKeyDisabled) {
            popStack(null, false);
        }
    }

    @Override
    public void OAuthAccount(LoginArgs args) {
        // The login args are not kept here; only token-invalid handling runs.
        onTokenInvalid(null);
    }

    public static Intent getNewIntent(StackInfo stackInfo) {
        Intent intent = new Intent(App.getInstance(), PresentActivity.class);
        intent.putExtra("data", stackInfo);
        return intent;
    }

    /**
     * A null context is ignored; the StackInfo carries only the URL.
     */
    public static void load(Context context, String url) {
        if (context != null) {
            StackInfo stackInfo = new StackInfo();
            stackInfo.setUrl(url);
            Intent intent = getNewIntent(stackInfo);
            context.startActivity(intent);
        }
    }
}
