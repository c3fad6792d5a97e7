/*
 * Gives native code static entry points that mirror JsBridge's script API: each takes a WebView,
 * finds the JsBridgeHelper registered on it, and forwards to that helper's JsBridge, so native and
 * script calls share one context and one listener. Lookup succeeds only for a SafeWebView whose
 * getJsInterface(JsBridge.NAME) returns a JsBridgeHelper; any other view turns each call into a
 * logged no-op, and getContext then returns null. The constructor builds the wrapped JsBridge at
 * once, so user and app info are merged at construction time.
 */
package im.fenqi.module.js;

import android.app.Activity;
import android.webkit.WebView;

/**
 * 代理JsBridge的api用于工具类方式，实际处理在JsBridge内
 */
public class JsBridgeHelper implements FallbackJsInterface {
    /**
     * Created once in the constructor and never replaced; every static forwarder reaches it
     * through getBridge.
     */
    private JsBridge bridge;
    /**
     * Separate from the bridge's own flag; here it only controls the log line in
     * getContextInternal.
     */
    private boolean debug = false;

    public JsBridgeHelper(Activity mActivity, JsCallbackListener mFragment, String jsonStr) {
        setDebug(HybridWebManager.getInstance().isDebug());
        bridge = new JsBridge(mActivity, mFragment, jsonStr);
    }

    public void updateContext() {
        // Rewrites only the "user" entry in the shared context; "app" and keys from the
        // constructor string are untouched.
        bridge.updateContext();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    // 获取JsInterface相关代理类
    private static JsBridgeHelper getJsInterface(WebView webView) {
        // A null view is only logged; execution continues, and since null fails the instanceof
        // test below, the method returns null.
        if (webView == null) {
            JsLog.e("JsInterface", "getJsInterface webview is null!");
        }
        if (webView instanceof SafeWebView) {
            Object jsInterface = ((SafeWebView) webView).getJsInterface(JsBridge.NAME);
            // The instanceof test also excludes null, so any other object registered under the
            // same name is ignored and null is returned.
            if (jsInterface != null && jsInterface instanceof JsBridgeHelper) {
                return (JsBridgeHelper) jsInterface;
            }
        }
        // Reached for non-SafeWebView views and for a missing or foreign registered object, so
        // every failed forward logs this line once.
        JsLog.e("JsInterface", "getJsInterface null");
        return null;
    }

    private JsBridge getBridge() {
        return bridge;
    }

    // 登出
    public static void logout(WebView webView) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            // UI work is still posted by the bridge, but logout and relogin reach OAuthAccount on
            // the caller's thread.
            jsInterface.getBridge().logout();
        }
    }

    public static void relogin(WebView webView) {
        // Defaults refresh to false, matching JsBridge.relogin().
        relogin(webView, false);
    }

    /**
     * 重新登录
     *
     * @param refresh 是否刷新
     */
    public static void relogin(WebView webView, boolean refresh) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            jsInterface.getBridge().relogin(refresh);
        }
    }

    // 获取上下文
    private String getContextInternal() {
        // With debug on, a native getContext logs twice: once here and once inside
        // JsBridge.getContext.
        if (debug) {
            JsLog.d("JsInterface", "getContext");
        }
        return bridge.getContext();
    }

    public static String getContext(WebView webView) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            return jsInterface.getContextInternal();
        }
        // Null means no bridge was found, which differs from a found bridge whose context
        // serializes to "{}".
        return null;
    }

    // 设置标题栏
    public static void setTitle(WebView webView, String title) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            jsInterface.getBridge().setTitle(title);
        }
    }

    // 添加右上角菜单
    public static void addRightButtons(WebView webView, String jsonStr) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            jsInterface.getBridge().addRightButtons(jsonStr);
        }
    }

    // 显示对话框
    public static void showDialog(WebView webView, String jsonStr) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            jsInterface.getBridge().showDialog(jsonStr);
        }
    }

    // 打开HUD动画
    public static void showHUD(WebView webView, final String jsonStr) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            // Goes through the public JSON overload, because the HUDInfo overload is private to
            // JsBridge.
            jsInterface.getBridge().showHUD(jsonStr);
        }
    }

    // 关闭HUD动画
    public static void hideHUD(WebView webView) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            jsInterface.getBridge().hideHUD();
        }
    }

    // 打开下拉刷新动画
    public static void startRefresh(WebView webView) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            jsInterface.getBridge().startRefresh();
        }
    }

    // 关闭下拉刷新动画
    public static void stopRefresh(WebView webView) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            jsInterface.getBridge().stopRefresh();
        }
    }

    // 开启手势
    public static void enableGesture(WebView webView, final String type) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            // An empty type is rejected inside the bridge through showError, not here.
            jsInterface.getBridge().enableGesture(type);
        }
    }

    // 关闭手势
    public static void disableGesture(WebView webView, final String type) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            jsInterface.getBridge().disableGesture(type);
        }
    }

    // 入栈
    public static void pushStack(WebView webView, String jsonStr) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            jsInterface.getBridge().pushStack(jsonStr);
        }
    }

    // 出栈
    public static void popStack(WebView webView) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            jsInterface.getBridge().popStack();
        }
    }

    /**
     * 出栈
     *
     * @param refresh true表示重新加载，false表示不重新加载
     */
    public static void popStack(WebView webView, final boolean refresh) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            jsInterface.getBridge().popStack(refresh);
        }
    }

    // 出栈
    public static void popStack(WebView webView, final String groupId, final boolean refresh) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            // groupId is not checked here or in the bridge; null is passed on as the shorter
            // overloads do.
            jsInterface.getBridge().popStack(groupId, refresh);
        }
    }

    // 显示图片
    public static void showImages(WebView webView, String jsonStr) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            jsInterface.getBridge().showImages(jsonStr);
        }
    }

    // 打开图片选择器
    public static void openImagesChooser(WebView webView, String jsonStr) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            jsInterface.getBridge().openImagesChooser(jsonStr);
        }
    }

    public static void uploadImages(WebView webView, String json) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            // The image list is validated in the bridge, so an empty list is reported through the
            // bridge's showError.
            jsInterface.getBridge().uploadImages(json);
        }
    }

    public static void setPullToRefreshStatus(WebView webView, boolean status) {
        JsBridgeHelper jsInterface = getJsInterface(webView);
        if (jsInterface != null) {
            // Forwards even when debug is on without any log line, since the bridge method logs
            // nothing.
            jsInterface.getBridge().setPullToRefreshStatus(status);
        }
    }

}
