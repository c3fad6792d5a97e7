/*
 * Base fragment that adds guarded UI helpers and page-visibility reporting on top of RxFragment.
 * onAttach casts the host to BaseActivity and keeps it, and that activity is reused for message
 * dialogs, token-invalid handling and string lookup. Most helpers return early when the fragment
 * is not added. A single progress dialog is tracked in a field so repeated showProgress calls do
 * not stack dialogs. setUserVisibleHint drives onPageStart and onPageEnd, which report to
 * ServiceBootstrap and flip pageVisible, and page navigation is forwarded to the activity when it
 * implements JsStackHost.
 */
package im.fenqi.qumanfen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle2.components.support.RxFragment;

import im.fenqi.common.utils.LogUtils;
import im.fenqi.module.js.JsStackHost;
import im.fenqi.module.js.model.LoginArgs;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.activity.BaseActivity;
import im.fenqi.qumanfen.activity.MainActivity;
import im.fenqi.qumanfen.core.ServiceBootstrap;
import im.fenqi.qumanfen.fragment.dialog.OnGlobalClickListener;
import im.fenqi.qumanfen.fragment.dialog.ProgressDialog;
import im.fenqi.qumanfen.fragment.marker.FragmentMarker;
import im.fenqi.qumanfen.rx.ProgressView;
import im.fenqi.qumanfen.util.ToastUtils;

/**
 * 封装fragment基类
 */
public class BaseFragment extends RxFragment implements ProgressView {
    private static final String TAG = "BaseFragment";

    /**
     * Set in onAttach, where the cast throws ClassCastException if the host is not a BaseActivity;
     * this class never clears it.
     */
    private BaseActivity baseActivity;
    /**
     * Cached lazily by getPagesManager and left null when the activity is not a JsStackHost.
     */
    private JsStackHost pagesManager;
    /**
     * Non-null from showProgress(true) until a matching hide clears it; hasProgressDialog reads
     * only this field, not the real dialog state.
     */
    private ProgressDialog progressDialog;

    /**
     * True between onPageStart and onPageEnd; subclasses read it through isPageVisible.
     */
    private boolean pageVisible;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseActivity = (BaseActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
    }

    public void showMessageDialog(String msg) {
        if (!isAdded()) {
            return;
        }
        baseActivity.showMessageDialog(msg);
    }

    public void showMessage(String msg) {
        ToastUtils.show(msg);
    }

    public void showMessage(int resId) {
        ToastUtils.show(resId);
    }

    /**
     * Hook for page events sent by the host; what == 1 is the appear case, which only logs here,
     * and subclasses override and call super.
     */
    public void onPageEvent(int what, @Nullable Bundle bundle) {
        if (what == 1) {
            LogUtils.d(TAG, "onPageEvent: appear");
        }
    }

    @Override
    public void lowerVersion(String version) {
    }

    /**
     * The global click hooks do nothing here and the getter returns null, so a subclass must
     * override them to use a listener.
     */
    public void setGlobalClickListener(OnGlobalClickListener globalClickListener) {
    }

    public OnGlobalClickListener getGlobalClickListener() {
        return null;
    }

    public void onGlobalClick(View v) {
    }

    /**
     * Both ProgressView callbacks go through showProgress(boolean), so they share its
     * single-dialog tracking.
     */
    @Override
    public void showProgress() {
        showProgress(true);
    }

    @Override
    public void dismissProgress() {
        showProgress(false);
    }

    @Override
    public boolean onTokenInvalid(String msg) {
        // When added, the activity decides the result; when detached, the message is toasted and
        // false is returned.
        if (isAdded()) {
            return baseActivity.onTokenInvalid(msg);
        } else {
            showMessage(msg);
            return false;
        }
    }

    protected boolean hasProgressDialog() {
        return progressDialog != null;
    }

    /**
     * Synchronized on this fragment so the progressDialog field is read and written consistently.
     * Show with none tracked creates and shows one; hide with one tracked dismisses and clears it;
     * hide with none tracked still dismisses any dialog tagged ProgressDialog in the fragment
     * manager; show while one is tracked does nothing.
     */
    public synchronized void showProgress(boolean show) {
        if (!isAdded()) {
            return;
        }
        if (show && !hasProgressDialog()) {
            // The field is set before the show attempt, so it stays non-null even when a destroyed
            // activity skips the show, and the next hide clears it.
            progressDialog = ProgressDialog.newInstance(true, null);
            progressDialog.setProgressDialogListener(null);
            {
                try {
                    if (getBaseActivity() != null && !getBaseActivity().hasDestroyed()) {
                        progressDialog.show(getFragmentManager(), "ProgressDialog");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Cleared on failure so the next showProgress(true) tries again.
                    progressDialog = null;
                }
            }
        } else if (!show && hasProgressDialog()) {
            {
                try {
                    // dismissAllowingStateLoss avoids the IllegalStateException that dismiss
                    // raises after the activity state is saved.
                    progressDialog.dismissAllowingStateLoss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Cleared even if dismissal threw, so a later show creates a fresh dialog.
            progressDialog = null;
        } else if(!show){
            dismissDialogByTag("ProgressDialog");
        }
    }

    protected void dismissDialogByTag(String tag) {
        if (!isAdded()) {
            return;
        }
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        // Only a DialogFragment under the tag is dismissed; any other fragment is left alone, and
        // a null lookup fails instanceof as well.
        if (fragment != null && fragment instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            {
                try {
                    dialogFragment.dismissAllowingStateLoss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Before onAttach has set baseActivity, the application context is used instead, so a string
     * is still returned.
     */
    public String getStringSafe(int resId) {
        String value;
        if (baseActivity == null) {
            LogUtils.e(TAG, "getStringSafe mActivity is null");
            value = App.getInstance().getString(resId);
        } else {
            value = baseActivity.getString(resId);
        }
        return value;
    }

    public String getStringSafe(int resId, Object... formatArgs) {
        String value;
        if (baseActivity == null) {
            LogUtils.e(TAG, "getStringSafe mActivity is null");
            value = App.getInstance().getString(resId, formatArgs);
        } else {
            value = baseActivity.getString(resId, formatArgs);
        }
        return value;
    }

    /**
     * Both start helpers drop the intent when the fragment is not added, where
     * Fragment.startActivity would throw.
     */
    public void startActivityForResultSafe(Intent intent, int requestCode) {
        if (!isAdded()) {
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    public void startActivitySafe(Intent intent) {
        if (!isAdded()) {
            return;
        }
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
        // Becoming visible starts the page unless the check below blocks it; becoming hidden ends
        // it only while added, so a hint set before attaching reports no end.
        if(isVisibleToUser) {
            if(getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // marked pages only start while the main page is the current page
                if(this instanceof FragmentMarker) {
                    if(!(mainActivity.getCurrentPage() instanceof MainFragment)) {
                        return;
                    }
                }
            }
            onPageStart();
        } else if(isAdded()){
            onPageEnd();
        }
    }

    public boolean isPageVisible() {
        return pageVisible;
    }

    public void onPageScrollIdle() {

    }

    /**
     * Reports the class simple name together with the page name, which subclasses may override,
     * then marks the page visible.
     */
    public void onPageStart() {
        String fragmentName = getPageName();
        LogUtils.d(TAG, "onPageStart: " + fragmentName);
        ServiceBootstrap.onFragmentStart(getFragmentName(), fragmentName);
        pageVisible = true;
    }

    public void onPageEnd() {
        String fragmentName = getPageName();
        LogUtils.d(TAG, "onPageEnd: " + fragmentName);
        ServiceBootstrap.onFragmentEnd(getFragmentName(), fragmentName);
        pageVisible = false;
    }

    /**
     * Defaults to the class simple name; subclasses override it to report a different page name.
     */
    protected String getPageName() {
        return getFragmentName();
    }

    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    /**
     * Resolved on first use rather than in onAttach; returns null when there is no activity or it
     * is not a JsStackHost.
     */
    protected JsStackHost getPagesManager() {
        if (pagesManager == null && getActivity() instanceof JsStackHost) {
            pagesManager = (JsStackHost) getActivity();
        }
        return pagesManager;
    }

    public void pushStack(Bundle bundle) {
        pushStack(bundle, false);
    }

    /**
     * isReplace is passed to the host unchanged; without a host the push is silently dropped.
     */
    public void pushStack(Bundle bundle, boolean isReplace) {
        if (getPagesManager() != null) {
            getPagesManager().pushStack(bundle, isReplace);
        }
    }

    /**
     * Wraps the url in a StackInfo and pushes a SalesPageFragment page for it without replacing
     * the current page.
     */
    public void pushStack(String url) {
        StackInfo stackInfo = new StackInfo();
        stackInfo.setUrl(url);
        pushStack(SalesPageFragment.PageBundle(stackInfo));
    }

    /**
     * Pops to tag through the host, always passing false as the second argument.
     */
    public void popStack(String tag) {
        if (getPagesManager() != null) {
            getPagesManager().popStack(tag, false);
        }
    }

    public void onReLogin(LoginArgs loginArgs) {

    }
}
