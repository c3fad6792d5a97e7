/*
 * Exposes app functions to page JavaScript through @JavascriptInterface methods, which the WebView
 * calls on a background thread rather than the UI thread. Calls that only read or write
 * preferences answer directly. Anything that touches the fragment, dialogs or widgets parses its
 * argument first and then posts the work to the UI thread through the base bridge's fragment. Each
 * widget call builds a fresh widget on that thread and hands it the page's raw argument string.
 * JSON errors are reported through showError instead of being thrown back into the page.
 */
package im.fenqi.qumanfen.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.JavascriptInterface;

import im.fenqi.module.js.HybridWebManager;
import im.fenqi.module.js.JsLog;
import im.fenqi.module.js.model.AppInfo;
import im.fenqi.module.js.model.DialogInfo;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.fragment.BasePageFragment;
import im.fenqi.qumanfen.fragment.dialog.GridPasswordDialogFragment;
import im.fenqi.qumanfen.h5.widget.AlipayWidget;
import im.fenqi.qumanfen.h5.widget.AliyunLivenessWidget;
import im.fenqi.qumanfen.h5.widget.CameraWidget;
import im.fenqi.qumanfen.h5.widget.ContactWidget;
import im.fenqi.qumanfen.h5.widget.FeedbackWidget;
import im.fenqi.qumanfen.h5.widget.FileChooserWidget;
import im.fenqi.qumanfen.h5.widget.IdCardCheckWidget;
import im.fenqi.qumanfen.h5.widget.JdPayWidget;
import im.fenqi.qumanfen.h5.widget.LivenessWidget;
import im.fenqi.qumanfen.h5.widget.MoxieWidget;
import im.fenqi.qumanfen.h5.widget.ScanQrWidget;
import im.fenqi.qumanfen.h5.widget.ShareWidget;
import im.fenqi.qumanfen.h5.widget.SystemCameraWidget;
import im.fenqi.qumanfen.h5.widget.Widget;
import im.fenqi.qumanfen.h5.widget.WxPayJsHandler;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.util.GsonUtils;
import im.fenqi.qumanfen.util.ToastUtils;
import im.fenqi.qumanfen.wechat.WechatShareHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Android" object of the app's pages: the module bridge plus the account, cache and page
 * calls of this app, and one launcher per widget. Widgets are created and run on the UI thread,
 * on the page's JsBridgeHelper, which hands activity results back to them.
 */
public class XJsInterface extends im.fenqi.module.js.JsBridge {

    private static final String TAG = "XJsInterface";

    /**
     * Kept typed as BasePageFragment for page navigation, dialogs and the widget host.
     */
    private BasePageFragment fragment;

    public XJsInterface(Activity activity, BasePageFragment fragment, String jsonStr) {
        super(activity, fragment, jsonStr);
        this.fragment = fragment;
    }

    private void log(String text) {
        if (HybridWebManager.getInstance().isDebug()) {
            JsLog.d(TAG, text);
        }
    }

    /**
     * Looked up on each use, so widgets always get the fragment's current JsBridgeHelper.
     */
    private JsBridgeHelper getWidgetHost() {
        return fragment.getJsBridgeHelper();
    }

    private void runOnUiThread(Runnable action) {
        mFragment.executeRunnableOnUiThread(action);
    }

    /**
     * Lets each launcher pass a constructor reference, so the widget is only built once the UI
     * thread runs the task.
     */
    private interface WidgetFactory {
        Widget create(JsBridgeHelper host);
    }

    /**
     * The argument string reaches the widget unparsed; each widget reads its own fields.
     */
    private void execWidget(final String name, final WidgetFactory factory, final String data) {
        log(name + ":" + data);
        // A new widget per call, so two calls never share widget state.
        runOnUiThread(() -> factory.create(getWidgetHost()).exec(data));
    }

    /* ========== account ========== */

    // 获取账户信息，未登录时为null
    @JavascriptInterface
    public String getAccount() {
        log("getAccount");
        // JavaScript receives null here, so the page can test for a signed-out user.
        if (!AccountManager.isLogin()) {
            return null;
        }
        return GsonUtils.toJson(AccountManager.getUser());
    }

    // 更新账户信息：页面给出的字段覆盖当前账户的同名字段
    @JavascriptInterface
    public void setAccount(String data) {
        log("setAccount:" + data);
        try {
            // The current account is turned into JSON and the page's fields are written over it,
            // so fields the page leaves out keep their values. Example: {"k":1} changes or adds
            // only k. A key that User has no field for is dropped when Gson reads the object back.
            JSONObject account = new JSONObject(GsonUtils.toJson(AccountManager.getUser()));
            JSONObject json = new JSONObject(data);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                account.put(key, json.get(key));
            }
            User user = GsonUtils.fromJson(account.toString(), User.class);
            AccountManager.setUser(user);
            updateContext();
        } catch (Exception e) {
            // Catches every exception, so bad input from the page is reported rather than thrown
            // into the page.
            showError("setAccount:" + e.toString());
        }
    }

    // 请求微信授权，结果由WXEntryActivity记录
    @JavascriptInterface
    public void requestSocialAccount(String socialData) {
        log("requestSocialAccount:" + socialData);
        // Posted to the UI thread; the authorisation result arrives later, outside this bridge.
        runOnUiThread(this::requestWechatOAuth);
    }

    private void requestWechatOAuth() {
        int code = new WechatShareHelper(mActivity).requestOAuth();
        // 1: 没有安装微信
        if (code == 1) {
            ToastUtils.show(R.string.error_wx_un_install);
        }
    }

    /* ========== cache ========== */

    // 缓存数据，参数{"key":..., "data":...}，存为{"data":...}
    @JavascriptInterface
    public void setCache(String data) {
        log("setCache:" + data);
        try {
            JSONObject json = new JSONObject(data);
            // getString throws when "key" is missing, which ends in showError with nothing stored.
            String key = json.getString("key");
            // Only "key" is removed, so {"key":"a","data":1,"x":2} is stored under a with both
            // data and x kept.
            json.remove("key");
            PrefsManager.getInstance().setWebCacheValue(key, json.toString());
        } catch (JSONException e) {
            showError("setCache:" + e.toString());
        }
    }

    @JavascriptInterface
    public String getCache(String key) {
        log("getCache:" + key);
        return PrefsManager.getInstance().getWebCacheStringValue(key);
    }

    @JavascriptInterface
    public String getCacheKeys() {
        log("getCacheKeys");
        return PrefsManager.getInstance().getWebCacheKeys();
    }

    @JavascriptInterface
    public int getCacheCount() {
        log("getCacheCount");
        return PrefsManager.getInstance().getWebCacheCount();
    }

    // 删除缓存，参数{"key":...}
    @JavascriptInterface
    public void removeCache(String data) {
        log("removeCache:" + data);
        try {
            JSONObject json = new JSONObject(data);
            // Here the key must sit inside a JSON object, unlike getCache, which takes the bare
            // key.
            PrefsManager.getInstance().removeWebCacheStringValue(json.getString("key"));
        } catch (JSONException e) {
            showError("removeCache:" + e.toString());
        }
    }

    @JavascriptInterface
    public void clearCache() {
        log("clearCache");
        PrefsManager.getInstance().clearWebCache();
    }

    // 是否使用本地资源缓存
    @JavascriptInterface
    public void enableCache(boolean enable) {
        log("enableCache:" + enable);
        // Set on the HybridWebManager singleton, so it applies to every page, not only this one.
        HybridWebManager.getInstance().setEnableCache(enable);
    }

    /* ========== pages ========== */

    // 模态打开页面
    @JavascriptInterface
    public void present(String data) {
        log("present:" + data);
        try {
            // Parsed on the calling thread, so a bad argument is reported at once; only the
            // navigation waits for the UI thread.
            final StackInfo info = StackInfo.DecodeFromJson(new JSONObject(data));
            runOnUiThread(() -> fragment.present(info));
        } catch (JSONException e) {
            showError("present:" + e.toString());
        }
    }

    // 重置页面栈，参数为页面数组，第一个指定首页的tab
    @JavascriptInterface
    public void navigateTo(String data) {
        log("navigateTo:" + data);
        try {
            JSONArray jsonArray = new JSONArray(data);
            // Every entry is decoded before anything runs, so one bad entry cancels the whole
            // navigation.
            final ArrayList<StackInfo> items = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                items.add(StackInfo.DecodeFromJson(jsonArray.getJSONObject(i)));
            }
            runOnUiThread(() -> fragment.navigateTo(items));
        } catch (JSONException e) {
            showError("navigateTo:" + e.toString());
        }
    }

    // 关闭模态页面
    @JavascriptInterface
    public void dismiss(final boolean animated) {
        log("dismiss:" + animated);
        runOnUiThread(() -> fragment.dismiss(animated));
    }

    // 密码输入框，参数{"length":..., "action":...}，输入的密码交给action
    @JavascriptInterface
    public void showInputPwdDialog(int type, String data) {
        log("showInputPwdDialog type:" + type + " " + data);
        final DialogInfo info = new DialogInfo();
        // The dialog is named by class name inside a DialogInfo, and the page's whole argument
        // string travels as its message.
        info.setType(GridPasswordDialogFragment.class.getName());
        info.setMessage(data);
        runOnUiThread(() -> fragment.showDialog(info));
    }

    // 显示应用信息
    @JavascriptInterface
    public void showAppInfo() {
        log("showAppInfo");
        runOnUiThread(this::showAppInfoDialog);
    }

    private void showAppInfoDialog() {
        // The fragment may have left its activity by the time this runs; then nothing is shown.
        if (!fragment.isAdded()) {
            return;
        }
        AppInfo app = fragment.getAppInfo();
        String message = "appName: " + app.getAppName()
                + "\nappVersion: " + app.getAppVersion()
                + "\napiVersion: " + app.getApiVersion()
                + "\ndeviceType: " + app.getDeviceType()
                + "\ndeviceId: " + app.getDeviceId();
        // isAdded above ensures getActivity is not null here.
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /* ========== widgets ========== */

    @JavascriptInterface
    public void callAlipay(String data) {
        // Each launcher below logs its name and argument, then builds its widget on the UI thread;
        // the name is used only for that log.
        execWidget("callAlipay", AlipayWidget::new, data);
    }

    @JavascriptInterface
    public void callWXPay(String data) {
        execWidget("callWXPay", WxPayJsHandler::new, data);
    }

    @JavascriptInterface
    public void jdPay(String data) {
        execWidget("jdPay", JdPayWidget::new, data);
    }

    @JavascriptInterface
    public void getContactUserInfo(String data) {
        execWidget("getContactUserInfo", ContactWidget::new, data);
    }

    @JavascriptInterface
    public void faceppIDCardIdentify(String data) {
        // The ID card and face launchers only start their widgets; the licence check and the scan
        // screens are handled inside the widgets.
        execWidget("faceppIDCardIdentify", IdCardCheckWidget::new, data);
    }

    @JavascriptInterface
    public void faceppFaceIdentify(String data) {
        execWidget("faceppFaceIdentify", LivenessWidget::new, data);
    }

    @JavascriptInterface
    public void callAliyunLiveness(String data) {
        execWidget("callAliyunLiveness", AliyunLivenessWidget::new, data);
    }

    @JavascriptInterface
    public void scanQRCode(String data) {
        execWidget("scanQRCode", ScanQrWidget::new, data);
    }

    @JavascriptInterface
    public void camera(String data) {
        execWidget("camera", CameraWidget::new, data);
    }

    @JavascriptInterface
    public void systemCamera(String data) {
        execWidget("systemCamera", SystemCameraWidget::new, data);
    }

    @JavascriptInterface
    public void fileChooser(String data) {
        execWidget("fileChooser", FileChooserWidget::new, data);
    }

    @JavascriptInterface
    public void feedback(String data) {
        execWidget("feedback", FeedbackWidget::new, data);
    }

    @JavascriptInterface
    public void moxie(String data) {
        execWidget("moxie", MoxieWidget::new, data);
    }

    @JavascriptInterface
    public void share(String data) {
        // Follows the same path as the other launchers; the share widget receives the page's
        // argument string unchanged.
        execWidget("share", ShareWidget::new, data);
    }
}
