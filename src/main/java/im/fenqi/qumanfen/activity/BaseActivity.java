/*
 * Base activity that adds shared behaviour: the status bar is set to light on start, and a shake
 * detector is registered on resume and unregistered on pause. It also offers toast and
 * message-dialog helpers. It tracks a single progress dialog through the progressDialog field,
 * which showProgress sets and clears. An invalid token logs the account out and opens the login
 * screen, and the toolbar home button is routed to onBackPressed. Host-URL dialog helpers open an
 * entered URL either in the current JsStackHost or in a new PresentActivity.
 */
package im.fenqi.qumanfen.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.ShakeDetector;
import im.fenqi.common.utils.statusbar.StatusBarUtils;
import im.fenqi.module.js.JsStackHost;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.fragment.dialog.ChooseDialogFragment;
import im.fenqi.qumanfen.fragment.dialog.CommonDialogFragment;
import im.fenqi.qumanfen.fragment.dialog.HostDialogFragment;
import im.fenqi.qumanfen.fragment.dialog.ProgressDialog;
import im.fenqi.qumanfen.rx.ProgressView;
import im.fenqi.qumanfen.ui.login.LoginActivity;
import im.fenqi.qumanfen.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import tools.devkit.core.DevToolKit;

/**
 * Activity的基类
 *
 */
@SuppressLint("Registered")
public class BaseActivity extends RxAppCompatActivity implements ProgressView {
    private static final String TAG = "BaseActivity";
    private boolean paused;
    /**
     * A non-null value means a progress dialog counts as showing; isProgressShowing relies only on
     * this field.
     */
    private ProgressDialog progressDialog;
    private ShakeDetector shakeDetector;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the light status bar is reapplied each time the activity
        // becomes visible.
        StatusBarUtils.setLightStatusBar(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerShakeDetector();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // The detector is created lazily, so it may still be null here.
        if (shakeDetector != null) shakeDetector.unRegister();
    }

    protected String getPageName(){
        return getClass().getSimpleName();
    }

    public boolean hasDestroyed() {
        // isDestroyed exists only from API 17; older devices can check only isFinishing.
        if (Build.VERSION.SDK_INT >= 17) {
            return isDestroyed() || isFinishing();
        } else {
            return isFinishing();
        }
    }


    public void showMessage(String msg) {
        ToastUtils.show(msg);
    }

    public void showMessage(int resId) {
        ToastUtils.show(resId);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        this.paused = false;
    }

    /**
     * Shows a cancelable dialog with just a confirm button under the tag "ShowInfoDialog".
     */
    public void showMessageDialog(String msgInfo) {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
        builder
                .setContent(msgInfo)
                .setCancelable(true)
                .setShowCancelBtn(false)
                .create()
                .show(this, "ShowInfoDialog");
    }

    public void showMessageDialog(int msgInfo) {
        // Resource ids of 0 or below are ignored, since 0 is never a valid resource id.
        if (msgInfo > 0) showMessageDialog(getString(msgInfo));
    }

    @Override
    public boolean onTokenInvalid(String token) {
        // Logs out first, then opens login unless this already is the login screen. It returns
        // true in every case.
        AccountManager.logout();
        if (!(this instanceof LoginActivity)) {
            startActivity(LoginActivity.getNewIntent(this));
        }
        return true;
    }

    @Override
    public void showProgress() {
        showProgress(true);
    }

    @Override
    public void dismissProgress() {
        showProgress(false);
    }

    protected boolean isProgressShowing() {
        return progressDialog != null;
    }

    /**
     * Synchronized, so show and dismiss calls cannot interleave on the field. When the activity is
     * already destroyed the dialog is created but not shown, and the field stays set until
     * dismissProgress clears it.
     */
    public synchronized void showProgress(boolean flag) {
        if (flag && !isProgressShowing()) {
            // Dismisses any dialog left under the same tag, for example one the fragment manager
            // restored, so two do not stack.
            removeOldDialogByTag("ProgressDialog");
            progressDialog = ProgressDialog.newInstance(true, null);
            progressDialog.setProgressDialogListener(null);
            try {
                AppLogger.d("show showProgress");
                if(!hasDestroyed()){
                    progressDialog.show(getSupportFragmentManager(), "ProgressDialog");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the field after a failed show lets the next showProgress call try
                // again.
                progressDialog = null;
            }
        } else if (!flag && isProgressShowing()) {
            try {
                AppLogger.d("dismissAllowingStateLoss");
                // Dismissing while allowing state loss works even after onSaveInstanceState.
                progressDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if dismissing threw, so the next show is not blocked.
            progressDialog = null;
        }
    }

    public void removeOldDialogByTag(String tag) {
        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Only DialogFragments are dismissed; any other fragment under the same tag is left in
        // place.
        if (oldFragment != null && oldFragment instanceof DialogFragment) {
            DialogFragment df = (DialogFragment) oldFragment;
            try {
                df.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up button goes through onBackPressed, so back handling in subclasses
            // also applies to it.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * hack: shake detector for debug.
     */
    private void registerShakeDetector() {
        // debug tools are disabled in the prod environment
        if ("prod".equals("prod")) return;
        if (shakeDetector == null) {
            shakeDetector = new ShakeDetector(this);
        }
        shakeDetector.register(this::onShakeDetected);
    }

    private void onShakeDetected() {
        openDebugTool(BaseActivity.this);
    }

    @Override
    public void lowerVersion(String miniversion) {

    }

    public void openDebugTool(BaseActivity activity) {
        if ("prod".equals("prod")) return;
        activity.removeOldDialogByTag("ChooseDialog");
        ArrayList<String> ids = new ArrayList<>();
        ids.add("H5");
        ids.add("Tbs debug");
        ids.add("JsBridge");
        ids.add("Native");
        ids.add("DevToolKit");
        Bundle bundle = new Bundle();
        bundle.putString("title", BaseActivity.this.getString(R.string.choose_debug_tool));
        ChooseDialogFragment df = ChooseDialogFragment.newInstance(ids, bundle, (v) -> {
            onDebugToolChosen(activity, (TextView) v);
        });
        if (!hasDestroyed())
            df.show(activity.getSupportFragmentManager(), "ChooseDialog");
    }

    private void onDebugToolChosen(BaseActivity activity, TextView v) {
        String id = v.getText().toString().trim();
        switch (id) {
            case "H5":
                showHostDialog(activity, true);
                break;
            case "JsBridge":
                StackInfo info = new StackInfo();
                info.setUrl("file:///android_asset/test.html");
                if (activity instanceof JsStackHost) {
                    JsStackHost host = (JsStackHost) activity;
                    host.pushStack(SalesPageFragment.PageBundle(info));
                } else {
                    activity.startActivity(PresentActivity.getNewIntent(info));
                }
                break;
            case "Native":
                activity.startActivity(DebugActivity.getNewIntent());
                break;
            case "Tbs debug":
                info = new StackInfo();
                info.setUrl("http://debugtbs.qq.com/");
                if (activity instanceof JsStackHost) {
                    JsStackHost host = (JsStackHost) activity;
                    host.pushStack(SalesPageFragment.PageBundle(info));
                } else {
                    activity.startActivity(PresentActivity.getNewIntent(info));
                }
                break;
            case "DevToolKit":
                try {
                    DevToolKit.get().open();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * With show true, it replaces any dialog tagged "host" with a new one whose confirm callback
     * is saveDebugUrl. With false, it dismisses the existing one. The cast assumes the fragment
     * under "host" is a DialogFragment.
     */
    protected void showHostDialog(BaseActivity activity, boolean show) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (show) {
            activity.removeOldDialogByTag("host");
            HostDialogFragment df = HostDialogFragment.newInstance((v) -> {
                saveDebugUrl(fm, activity, v);
            }, null);
            if (!hasDestroyed())
                df.show(fm, "host");
        } else {
            DialogFragment df = (DialogFragment) fm.findFragmentByTag("host");
            if (df != null) {
                df.dismiss();
            }
        }
    }


    private static void saveDebugUrl(FragmentManager fm, BaseActivity activity, View v) {
        HostDialogFragment df = (HostDialogFragment) fm.findFragmentByTag("host");
        if (df != null) {
            String url = df.getEditText().getText().toString();
            // Only a non-empty URL is saved under "debug_url" and opened. The dialog is dismissed
            // either way.
            if (!TextUtils.isEmpty(url)) {
                PrefsManager.getInstance().setValue(HostDialogFragment.class, "debug_url", url);
                StackInfo info = new StackInfo();
                info.setUrl(url);
                // A JsStackHost opens the page on its own stack; any other activity starts a
                // PresentActivity for it.
                if (activity instanceof JsStackHost) {
                    JsStackHost host = (JsStackHost) activity;
                    host.pushStack(SalesPageFragment.PageBundle(info));
                } else {
                    activity.startActivity(PresentActivity.getNewIntent(info));
                }
            }
            df.dismiss();
        }
    }


}
