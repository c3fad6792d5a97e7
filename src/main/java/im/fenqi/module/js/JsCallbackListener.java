/*
 * Contract a page host implements so the bridge and web client can reach its activity, web view,
 * page context and stack host. They send JavaScript back to the page through executeJs. They hand
 * it page requests for the title, menus, dialogs, HUDs, refresh, gestures, stack moves and images.
 * They report when loading starts, finishes or a JavaScript interface fails to load.
 */
package im.fenqi.module.js;

import android.app.Activity;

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

import java.util.ArrayList;

/**
 * 承载页面的宿主(页面Fragment)：JsBridge和BaseWebClient把页面的调用和加载状态交给它
 */
public interface JsCallbackListener {

    Activity getActivity();

    UserInfo getUserInfo();

    AppInfo getAppInfo();

    StackInfo getStackInfo();

    /**
     * Activity-level stack host; its pushStack, popStack and enableGesture mirror the page-level
     * methods of the same names here.
     */
    JsStackHost getPagesManager();

    IWebView getWebView();

    void setWebView(IWebView webView);

    // 加载失败时显示的页面
    String getErrorPage();

    /**
     * Runs a script in the page; DialogInfo and RightMenuItem send their "action()" strings
     * through here.
     */
    void executeJs(String js);

    void executeRunnableOnUiThread(Runnable r);

    /**
     * The arguments carry the relogin and refresh flags and the asking page, which
     * LoginArgs.needUpdateUi checks per page.
     */
    void OAuthAccount(LoginArgs args);

    void setTitle(String title);

    void setupRightMenus(ArrayList<RightMenuItem> items);

    void showDialog(DialogInfo info);

    void showHUD(HUDInfo info);

    void hideHUD();

    // 加载进度0-100
    void showProgress(int progress);

    void startRefresh();

    void stopRefresh();

    void onRefresh();

    void enablePullToRefresh(boolean enable);

    void setPullToRefreshStatus(boolean status);

    void manageGesture(boolean enabled, String type);

    // 页面处理了手势时返回true
    boolean enableGesture(boolean enabled, String type);

    void pushStack(StackInfo info);

    void popStack(String groupId, boolean refresh);

    // 返回键：页面自己处理了返回true，否则由宿主出栈
    boolean handlePopAction();

    void showImages(ArrayList<ImageInfo> images);

    void openImagesChooser(ImagesChooserInfo info);

    void uploadImages(UploadImagesInfo info);

    /**
     * Called with the web view and the URL whose loading is starting or has finished.
     */
    void onPageStarted(IWebView webView, String url);

    void onPageFinished(IWebView webView, String url);

    void onLoadJsInterfaceError(String name);
}
