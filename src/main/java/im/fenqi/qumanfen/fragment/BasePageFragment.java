/*
 * Hosts a web page inside a fragment and serves as the native end of its JavaScript bridge:
 * loadPage takes the URL and title from the page's StackInfo, attaches one bridge object under the
 * name "Android", and starts or reuses the load, after which onPageStarted and onPageFinished
 * switch to a local error page when the bridge failed. Requests from the page arrive as
 * JsCallbackListener calls and become toolbar menus, dialogs, HUD toasts, stack navigation and
 * image tasks, while script goes back to the page through JsBridgeHelper.executeJs. The web view
 * is reachable only after setWebView and until onDestroyView, and getWebView returns null outside
 * that window, so most handlers first check it. Back presses go through handlePopAction, which
 * dismisses queued dialogs, then runs a one-shot JS callback set by setLeftButton, then walks web
 * history.
 */
package im.fenqi.qumanfen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.tencent.smtt.sdk.WebView;

import im.fenqi.common.utils.ActivityUtils;
import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.statusbar.StatusBarUtils;
import im.fenqi.module.js.FallbackJsInterface;
import im.fenqi.module.js.JsBridge;
import im.fenqi.module.js.JsCallbackListener;
import im.fenqi.module.js.IWebView;
import im.fenqi.module.js.JsStackHost;
import im.fenqi.module.js.SafeWebView;
import im.fenqi.module.js.model.AppInfo;
import im.fenqi.module.js.model.DialogInfo;
import im.fenqi.module.js.model.HUDInfo;
import im.fenqi.module.js.model.ImageInfo;
import im.fenqi.module.js.model.ImagesChooserInfo;
import im.fenqi.module.js.model.LoginArgs;
import im.fenqi.module.js.model.RightMenuItem;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.module.js.model.UploadImagesInfo;
import im.fenqi.module.js.model.UserInfo;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.PresentActivity;
import im.fenqi.qumanfen.core.ServiceBootstrap;
import im.fenqi.qumanfen.fragment.dialog.GridPasswordDialogFragment;
import im.fenqi.qumanfen.h5.H5JsBridge;
import im.fenqi.qumanfen.h5.JsBridgeHelper;
import im.fenqi.qumanfen.h5.XJsInterface;
import im.fenqi.qumanfen.model.NativeMenu;
import im.fenqi.qumanfen.util.DeviceUtils;
import im.fenqi.qumanfen.util.PhoneUtils;
import im.fenqi.qumanfen.util.RedDotUtils;
import im.fenqi.qumanfen.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply getRootView, the container that HUD toasts are added to and removed from.
 */
public abstract class BasePageFragment extends BaseFragment implements MenuItem.OnMenuItemClickListener, JsCallbackListener {

    /**
     * Drained by handlePopAction, which dismisses each dialog before any other back handling.
     */
    private LinkedList<DialogFragment> dialogQueue = new LinkedList<>();
    private Toolbar toolbar;
    private Menu menu;
    private ArrayList<NativeMenu> nativeMenus;
    private ArrayList<RightMenuItem> rightMenuItems;
    /**
     * getWebView returns null unless this is true; setWebView sets it and onDestroyView clears it.
     */
    private boolean webViewReady;
    private IWebView webView;
    private JsBridgeHelper jsBridge;
    private JsBridge jsInterface;
    private FallbackJsInterface fallbackJsInterface;
    /**
     * Name of a JS function set by setLeftButton; handlePopAction calls it once with no arguments
     * and then clears it.
     */
    private String pendingJsCall;
    /**
     * Set by onLoadJsInterfaceError, cleared at each page start, and read in onPageFinished to
     * decide whether to swap in the error page.
     */
    protected boolean loadFailed = false;
    private long lastLoadTime;
    /**
     * One-shot flag raised by page event 2; onSaveInstanceState saves web view state only while it
     * is set and always resets it.
     */
    private boolean saveStateNeeded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // jsBridge exists only from here on, so executeJs, restoreState and the other bridge calls
        // rely on onCreate having run.
        jsBridge = new JsBridgeHelper(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A Bundle is present only when the fragment is being recreated, so bridge state is
        // restored only in that case.
        if (savedInstanceState != null) {
            jsBridge.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onRefresh() {
        // Toasts are cleared on a later pass of the UI message queue, and the load time is stamped
        // before the reload starts.
        removeToastsLater();
        lastLoadTime = System.currentTimeMillis();
        if (getWebView() != null) {
            getWebView().reload();
        }
    }

    @Override
    public void setupRightMenus(ArrayList<RightMenuItem> items) {
        this.rightMenuItems = items;
        refreshMenus();
    }

    public void addNativeMenus(ArrayList<NativeMenu> items) {
        nativeMenus = items;
        refreshMenus();
    }

    /**
     * Rebuilds the whole menu from both lists each time; does nothing until setToolbar has
     * supplied a menu.
     */
    protected void refreshMenus() {
        if (menu == null) {
            return;
        }

        menu.clear();

        int nativeMenuSize = nativeMenus == null ? 0 : nativeMenus.size();
        int rightMenuSize = rightMenuItems == null ? 0 : rightMenuItems.size();
        int showAsActionTag;
        // With two or more items in total every item goes to the overflow menu, and a single item
        // shows on the bar; for example, one native item plus one right item gives 2, so both are
        // set to NEVER.
        if (nativeMenuSize + rightMenuSize > 1) {
            showAsActionTag = MenuItem.SHOW_AS_ACTION_NEVER;
        } else {
            showAsActionTag = MenuItem.SHOW_AS_ACTION_ALWAYS;
        }

        if (nativeMenuSize != 0) {
            for (int i = 0; i < nativeMenus.size(); i++) {
                NativeMenu nativeMenu = nativeMenus.get(i);
                // Native items use group 2 and their list index as item id, which onMenuItemClick
                // uses to find the NativeMenu again.
                MenuItem item = menu.add(2, i, 0, nativeMenu.getTitle());
                if (nativeMenu.getIc() > 0) {
                    item.setIcon(nativeMenu.getIc());
                }
                item.setOnMenuItemClickListener(this);
                item.setShowAsAction(showAsActionTag);
            }
        }

        if (rightMenuSize != 0) {
            for (int i = 0; i < rightMenuItems.size(); i++) {
                // Items from the page use group 1 with the list index as id; an item with exactly
                // this label also gets the message icon and triggers a red-dot status update.
                MenuItem item = menu.add(1, i, 0, rightMenuItems.get(i).getLabel());
                if ("消息".equals(rightMenuItems.get(i).getLabel())) {
                    item.setIcon(R.drawable.ic_msg_normal);
                    RedDotUtils.redDotStatusChanged();
                }
                item.setOnMenuItemClickListener(this);
                item.setShowAsAction(showAsActionTag);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int groupId = item.getGroupId();
        if (groupId == 1) {
            int index = item.getItemId();
            if (index >= 0 && index < rightMenuItems.size()) {
                rightMenuItems.get(index).onItemClick(this);
                return true;
            }
        } else if (groupId == 2) {
            int index = item.getItemId();
            if (index >= 0 && index < nativeMenus.size()) {
                handleNativeMenuClick(nativeMenus.get(index).getAction());
                return true;
            }
        }

        return false;
    }

    /**
     * Only the open-via-browser action does anything; the URL comes from the live web view, and
     * the stack URL is the fallback after an error report when that is empty.
     */
    protected void handleNativeMenuClick(String action) {
        AppLogger.debug("onNativeMenuClick " + action);
        if ("action:open_via_browser".equals(action)) {
            // Assumes the view behind IWebView is the Tencent WebView so its current URL can be
            // read.
            String url = ((WebView) getWebView().getView()).getUrl();
            if (TextUtils.isEmpty(url)) {
                ServiceBootstrap.onError(new NullPointerException("webview url is null!"));
                StackInfo stackInfo = getStackInfo();
                if (stackInfo != null) {
                    url = stackInfo.getUrl();
                }
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }

            AppLogger.debug("PageFragment", "onNativeMenuClick:" + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void showDialog(DialogInfo info) {
        if (getWebView() == null) {
            AppLogger.error("PageFragment", "showDialog WebView is null!");
            return;
        }

        // For the grid password type the message is JSON with "length" and "action"; the entered
        // value is passed to the JS function named by action, e.g. action "onPwd" with value
        // 123456 runs onPwd("123456").
        if (GridPasswordDialogFragment.class.getName().equals(info.getType())) {
            try {
                final JSONObject obj = new JSONObject(info.getMessage());
                final int length = obj.getInt("length");
                final String action = obj.getString("action");
                final GridPasswordDialogFragment fragment = GridPasswordDialogFragment.newInstance(length,
                        value -> callJs(action, value));

                // The dialog is shown only while the hosting activity exists and is not destroyed.
                if (getBaseActivity() != null && !getBaseActivity().hasDestroyed()) {
                    fragment.show(getChildFragmentManager(), info.getType());
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                showHUD(HUDInfo.Error(e.toString()));
            }
        } else if ("api_error".equals(info.getType())) {
            ToastUtils.show(R.string.error_api_msg);
        } else {
            // Every other type is a yes/no alert, where cancelling the dialog takes the same path
            // as the no button.
            new AlertDialog.Builder(getActivity())
                    .setMessage(info.getMessage())
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> onDialogPositive(info, dialog, which))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> onDialogNegative(info, dialog, which))
                    .setOnCancelListener(dialog -> onDialogCancel(info, dialog))
                    .show();
        }
    }

    private void callJs(String action, String value) {
        // JSONObject.quote escapes the value and wraps it in double quotes, so it reaches the JS
        // function as one string literal.
        this.executeJs(action + "(" + JSONObject.quote(value) + ")");
    }

    private void onDialogPositive(DialogInfo info, DialogInterface dialog, int which) {
        info.onClickOkButton(this);
    }

    private void onDialogNegative(DialogInfo info, DialogInterface dialog, int which) {
        info.onClickCancelButton(this);
    }

    private void onDialogCancel(DialogInfo info, DialogInterface dialog) {
        info.onClickCancelButton(this);
    }

    @Override
    public void showHUD(HUDInfo info) {
        if (getWebView() == null) {
            AppLogger.error("PageFragment", "showHUD WebView is null!");
            return;
        }

        // LOADING uses the progress indicator, SUCCESS and NOTICE close themselves after 3000 ms,
        // ERROR stays until its close button is pressed (period 0), LINK_TEL dials the message as
        // a number, and any other type does nothing.
        switch (info.getType()) {
            // progress
            case HUDInfo.LOADING:
                showProgress();
                break;

            // success
            case HUDInfo.SUCCESS:
                showHudView(info, 3000);
                break;

            // error
            case HUDInfo.ERROR:
                showHudView(info, 0);
                break;

            // notice
            case HUDInfo.NOTICE:
                showHudView(info, 3000);
                break;

            // phone call
            case HUDInfo.LINK_TEL:
                PhoneUtils.dial(info.getMessage());
                break;
        }
    }

    /**
     * Keeps at most one toast view per type under the root view; a toast already showing is
     * reused, so a repeated call updates its text and restarts its timer instead of stacking
     * another view.
     */
    protected void showHudView(HUDInfo info, int period) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        RelativeLayout rootView = getRootView();

        int layoutId = 0;
        int rootViewResId = 0;
        switch (info.getType()) {
            case HUDInfo.SUCCESS:
                layoutId = R.layout.toast_success;
                rootViewResId = R.id.toast_success;
                break;

            case HUDInfo.ERROR:
                layoutId = R.layout.toast_error;
                rootViewResId = R.id.toast_error;
                break;

            case HUDInfo.NOTICE:
                layoutId = R.layout.toast_notice;
                rootViewResId = R.id.toast_notice;
                break;
        }

        // The fade-in runs only when the view is newly inflated and added, not when an existing
        // toast is updated.
        View hudView = rootView.findViewById(rootViewResId);
        if (hudView == null) {
            hudView = inflater.inflate(layoutId, rootView, false);

            rootView.addView(hudView);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(300);
            hudView.startAnimation(alphaAnimation);
        }

        TextView textView = hudView.findViewById(R.id.info);
        // An empty message hides the text view rather than showing a blank line.
        if (!TextUtils.isEmpty(info.getMessage())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(info.getMessage());
        } else {
            textView.setVisibility(View.GONE);
        }

        // The tag holds the pending dismiss Runnable; cancelling it first stops an earlier timer
        // from removing a toast that has just been refreshed.
        Object tag = hudView.getTag();
        if (tag != null && tag instanceof Runnable) {
            rootView.removeCallbacks((Runnable) tag);
        }

        Button buttonClose = hudView.findViewById(R.id.close);
        // A positive period hides the close button and schedules removal; zero leaves the toast up
        // with a visible close button.
        if (period > 0) {
            buttonClose.setVisibility(View.GONE);
            final View finalHudView = hudView;
            final Runnable dismissRunnable = () -> dismissToast(finalHudView);
            // Storing the Runnable in the tag lets later calls and removeAllToasts cancel it.
            hudView.setTag(dismissRunnable);
            rootView.postDelayed(dismissRunnable, period);
        } else {
            buttonClose.setVisibility(View.VISIBLE);
            final View finalHudView = hudView;
            buttonClose.setOnClickListener(v -> onToastCloseClick(finalHudView, v));
        }
    }

    /**
     * Clearing the tag stops the removed view from carrying a stale Runnable.
     */
    private void dismissToast(View hudView) {
        hudView.setTag(null);
        fadeOutAndRemove(getRootView(), hudView);
    }

    private void onToastCloseClick(View view, View v) {
        fadeOutAndRemove(getRootView(), view);
    }

    /**
     * The view leaves the hierarchy only when the 300 ms fade-out ends, so it fades visibly first.
     */
    private void fadeOutAndRemove(final ViewGroup rootView, final View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.removeView(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        view.startAnimation(alphaAnimation);
    }

    @Override
    public void hideHUD() {
        dismissProgress();
    }

    public abstract RelativeLayout getRootView();

    /**
     * Posted to the root view so the removal runs after the work now on the UI thread.
     */
    protected void removeToastsLater() {
        getRootView().post(() -> removeAllToasts());
    }

    /**
     * Unlike fadeOutAndRemove, cancels each pending timer and removes the toast at once with no
     * animation.
     */
    private void removeAllToasts() {
        int[] ids = new int[]{R.id.toast_success, R.id.toast_error, R.id.toast_notice};
        for (int id : ids) {
            RelativeLayout rootView = getRootView();
            View toastView = rootView.findViewById(id);
            if (toastView != null) {
                Object tag = toastView.getTag();
                if (tag != null && tag instanceof Runnable) {
                    rootView.removeCallbacks((Runnable) tag);
                }
                rootView.removeView(toastView);
            }
        }
    }

    @Override
    public void popStack(String groupId, boolean refresh) {
        getPagesManager().popStack(groupId, refresh);
    }

    @Override
    public void pushStack(StackInfo info) {
        // The pushed page's arguments are built from the StackInfo by
        // SalesPageFragment.PageBundle.
        getPagesManager().pushStack(SalesPageFragment.PageBundle(info));
    }

    @Override
    public void openImagesChooser(ImagesChooserInfo info) {
        getPagesManager().openImagesChooser(info, this);
    }

    @Override
    public void uploadImages(UploadImagesInfo info) {
        getPagesManager().uploadImages(info, this);
    }

    @Override
    public void showImages(ArrayList<ImageInfo> medias) {
    }

    /**
     * Returns true when the back action was consumed here; false lets the caller handle it, for
     * example by leaving the page.
     */
    @Override
    public boolean handlePopAction() {
        while (!dialogQueue.isEmpty()) {
            DialogFragment dialog = dialogQueue.poll();
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        // A pending callback takes priority over web history and fires once; with "onBack" stored,
        // this runs onBack() and clears it, so the next back press goes to history.
        if (!TextUtils.isEmpty(pendingJsCall)) {
            this.executeJs(pendingJsCall + "()");
            pendingJsCall = null;
            return true;
        }

        if (getWebView() != null && getWebView().canGoBack()) {
            getWebView().goBack();
            return true;
        }

        return false;
    }

    /**
     * firstLoad only matters when the web view already shows the target URL: then a first load
     * does nothing and any later load reloads.
     */
    protected void loadPage(boolean firstLoad) {
        AppLogger.debug("PageFragment", "loadPage: first=" + firstLoad);
        IWebView wv = getWebView();
        if (wv == null) {
            return;
        }

        StackInfo stackInfo = getStackInfo();
        if (stackInfo == null) {
            return;
        }

        // These default interface names are removed from the web view before the page's own bridge
        // is attached.
        wv.removeJavascriptInterface("searchBoxJavaBridge_");
        wv.removeJavascriptInterface("accessibility");
        wv.removeJavascriptInterface("accessibilityTraversal");

        // The bridge is created once per fragment: a SafeWebView reporting isSafe gets
        // XJsInterface, any other SafeWebView gets H5JsBridge, and other views get XJsInterface,
        // all under "Android"; with no activity none is attached, and the next load tries again.
        if (jsInterface == null && fallbackJsInterface == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (wv.getView() instanceof SafeWebView) {
                    if (((SafeWebView) wv.getView()).isSafe()) {
                        jsInterface = new XJsInterface(activity,
                                this,
                                stackInfo.getContext());
                        wv.addJavascriptInterface(jsInterface, "Android");
                    } else {
                        fallbackJsInterface = new H5JsBridge(activity,
                                this,
                                stackInfo.getContext());
                        wv.addJavascriptInterface(fallbackJsInterface, "Android");
                    }
                } else {
                    jsInterface = new XJsInterface(activity,
                            this,
                            stackInfo.getContext());
                    wv.addJavascriptInterface(jsInterface, "Android");
                }
            }
        }

        final String originalUrl = wv.getOriginalUrl();
        final String url = stackInfo.getUrl();
        setTitle(stackInfo.getTitle());
        lastLoadTime = System.currentTimeMillis();
        // Example: original URL equals the stack URL and firstLoad is true, so no request is made;
        // with a different or empty original URL, progress is reset to 0 and the stack URL is
        // loaded.
        if (!TextUtils.isEmpty(originalUrl) && originalUrl.equals(url)) {
            if (!firstLoad) {
                wv.reload();
            }
        } else {
            showProgress(0);
            wv.load(url, null);
        }
    }

    @Override
    public String getErrorPage() {
        // Local asset shown in place of a page whose load failed.
        return "file:///android_asset/error1.html";
    }

    @Override
    public void onPageStarted(IWebView wv, String url) {
        // Resets the flag so a failure counts only for the page now loading.
        loadFailed = false;
    }

    @Override
    public void onPageFinished(IWebView wv, String url) {
        if (getWebView() == null) {
            AppLogger.error("PageFragment", "onPageFinished WebView is null!");
            return;
        }

        // After a failure, a normal page gives way to the error page. If the error page itself
        // failed, the refresh indicator stops there.
        if (loadFailed) {
            if (!url.equals(getErrorPage())) {
                getWebView().load(getErrorPage(), null);
            } else {
                stopRefresh();
            }
        } else {
            // On success the bar is filled, pull-to-refresh is enabled, any refresh spinner stops,
            // and the bridge is told the page finished.
            showProgress(100);
            enablePullToRefresh(true);
            stopRefresh();
            jsBridge.onJsLoadFinish();
        }
    }

    public void setWebViewStyle(boolean clear) {
    }

    @Override
    public void manageGesture(boolean enabled, String type) {
        // The pages manager gets first say; the fragment's own enableGesture runs only when the
        // manager returns false, and nothing happens without a manager.
        if (getPagesManager() != null) {
            if (!getPagesManager().enableGesture(enabled, type)) {
                enableGesture(enabled, type);
            }
        }
    }

    @Deprecated
    @Override
    public UserInfo getUserInfo() {
        return null;
    }

    @Override
    public AppInfo getAppInfo() {
        // Reports fixed API and app version strings plus the device id from DeviceUtils.
        AppInfo appInfo = new AppInfo();
        appInfo.setApiVersion("1.1.18");
        appInfo.setAppVersion("1.1.1");
        appInfo.setDeviceType("Android");
        appInfo.setDeviceId(DeviceUtils.getDeviceId(App.getInstance()));
        appInfo.setAppName("qumanfen");
        return appInfo;
    }

    @Override
    public void onReLogin(LoginArgs args) {
        // The JS context is updated on every re-login; the page refreshes only when the args say
        // its UI must change.
        updateJsContext();

        if (args != null && args.needUpdateUi(this)) {
            startRefresh();
            onRefresh();
        }
    }

    protected void updateJsContext() {
        // loadPage sets at most one of the two interfaces, so exactly one branch applies after a
        // successful attach.
        if (jsInterface != null) {
            jsInterface.updateContext();
        } else if (fallbackJsInterface != null) {
            fallbackJsInterface.updateContext();
        } else {
            AppLogger.error("js interface is null!");
        }
    }

    @Override
    public void onResume() {
        // The web view resumes before super.onResume and, in onPause, pauses after super.onPause.
        IWebView webView = getWebView();
        if (webView != null) {
            webView.onResume();
        }

        super.onResume();

        StatusBarUtils.setLightStatusBar(getActivity(), true);
    }

    @Override
    public void onPause() {
        super.onPause();

        IWebView webView = getWebView();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onPageEvent(int event, Bundle args) {
        super.onPageEvent(event, args);
        switch (event) {
            // page appeared
            case 1:
                // Event 1 (page appeared) forces a redraw and calls the page's appear hook; the &&
                // guard skips the call when the page does not define that function.
                executeRunnableOnUiThread(this::invalidateWebView);
                executeJs("window.mdxOnPageAppearEvent && window.mdxOnPageAppearEvent()");
                break;
            // web view state is saved on the next onSaveInstanceState
            case 2:
                // Event 2 arms saving for the next onSaveInstanceState only.
                saveStateNeeded = true;
                break;
        }
    }

    private void invalidateWebView() {
        // Any exception, including a null web view once it is no longer ready, is logged instead
        // of thrown.
        try {
            getWebView().getView().invalidate();
        } catch (Exception e) {
            AppLogger.error(e.toString());
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the web view from getWebView without destroying it; onDestroy destroys it later
        // through setWebView(null).
        webViewReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        setWebView(null);
        super.onDestroy();
    }

    @Override
    public IWebView getWebView() {
        return webViewReady ? webView : null;
    }

    @Override
    public void setWebView(IWebView webView) {
        // Any previous web view is destroyed before being replaced; the ready flag is set even for
        // null, but getWebView then still returns null.
        if (this.webView != null) {
            this.webView.destroy();
        }
        this.webView = webView;
        webViewReady = true;
    }

    @Override
    public void executeJs(String js) {
        jsBridge.executeJs(js);
    }

    @Override
    public void executeRunnableOnUiThread(Runnable r) {
        // runOnUiThread runs the Runnable at once when already on the UI thread, and otherwise
        // posts it; without an activity the Runnable is dropped and logged.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        } else {
            AppLogger.error("PageFragment", "executeRunnableOnUiThread error: activity is null!");
        }
    }

    @Override
    public JsStackHost getPagesManager() {
        return super.getPagesManager();
    }

    private void performOAuthAccount(LoginArgs args) {
        getPagesManager().OAuthAccount(args);
    }

    @Override
    public void OAuthAccount(LoginArgs args) {
        // Passes the call to the UI thread before the pages manager handles it.
        executeRunnableOnUiThread(() -> performOAuthAccount(args));
    }

    @Override
    public void onLoadJsInterfaceError(String name) {
        // Only a failure of the "Android" interface marks the load as failed, which makes
        // onPageFinished switch to the error page.
        if ("Android".equals(name)) {
            loadFailed = true;
        }
    }

    /**
     * Request code 100 is reserved for presented pages; onActivityResult refreshes this page when
     * one returns RESULT_OK.
     */
    public void present(StackInfo stack) {
        if (isAdded()) {
            Intent intent = PresentActivity.getNewIntent(stack);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every other request code goes to the JS bridge, for example results of image picking
        // started for the page.
        if (requestCode != 100) {
            jsBridge.handleActivityResult(requestCode, resultCode, data);
        } else {
            if (resultCode == Activity.RESULT_OK) {
                startRefresh();
                onRefresh();
            }
        }
    }

    /**
     * Only has an effect inside PresentActivity; reload sets RESULT_OK, which the presenting
     * fragment turns into a refresh.
     */
    public void dismiss(boolean reload) {
        if (getActivity() instanceof PresentActivity) {
            if (reload) {
                getActivity().setResult(Activity.RESULT_OK);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Web view and bridge state go into the Bundle only when page event 2 came first and a
        // view exists.
        if (saveStateNeeded && getWebView() != null && getWebView().getView() != null) {
            ((WebView) getWebView().getView()).saveState(outState);
            if (jsBridge != null) {
                jsBridge.saveState(outState);
            }
        }
        saveStateNeeded = false;
    }

    /**
     * Type 2 shows a close icon and type 3 a settings icon; any other type shows the back arrow
     * and stores action as pendingJsCall. A click always pops the stack, and the stored call runs
     * only through handlePopAction.
     */
    public void setLeftButton(int type, String action, boolean visible) {
        if (toolbar == null) {
            return;
        }
        if (visible) {
            int icon = R.mipmap.ic_arrow_back;
            switch (type) {
                case 2:
                    icon = R.mipmap.ic_close;
                    break;
                case 3:
                    icon = R.mipmap.setting;
                    break;
                default:
                    pendingJsCall = action;
                    break;
            }
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Pops the current stack through the pages manager without a refresh.
     */
    private void onNavigationClick(View v) {
        popStack(null, false);
    }

    /**
     * The menu is taken from the toolbar here, so menus set earlier appear only after the next
     * refreshMenus call.
     */
    protected void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        if (this.toolbar != null) {
            menu = this.toolbar.getMenu();
        }
    }

    public void navigateTo(ArrayList<StackInfo> items) {
        getPagesManager().resetStacks(items);
    }

    public JsBridgeHelper getJsBridgeHelper() {
        return jsBridge;
    }

    @Override
    protected String getPageName() {
        StackInfo stackInfo = getStackInfo();
        // Uses the tag derived from the stack URL, falling back to the base page name when there
        // is no stack info or the tag is empty.
        String pageName = stackInfo != null ? ActivityUtils.getUrlTag(stackInfo.getUrl()) : null;
        if (TextUtils.isEmpty(pageName)) {
            pageName = super.getPageName();
        }
        return pageName;
    }
}
