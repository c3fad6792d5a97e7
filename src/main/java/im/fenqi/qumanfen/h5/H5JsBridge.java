/*
 * Lets native code call into the XJsInterface attached to a given WebView through static helpers.
 * Each helper finds the H5JsBridge registered under the name "Android" on a SafeWebView. It then
 * forwards the call to the XJsInterface that the bridge built from the same activity, fragment and
 * JSON string. If the WebView is not a SafeWebView or no matching bridge is registered, void
 * helpers do nothing, string getters return null and getCacheCount returns 0, so callers must
 * handle those defaults.
 */
package im.fenqi.qumanfen.h5;

import android.app.Activity;
import android.webkit.WebView;

import im.fenqi.module.js.JsBridgeHelper;
import im.fenqi.module.js.SafeWebView;
import im.fenqi.qumanfen.fragment.BasePageFragment;

public class H5JsBridge extends JsBridgeHelper {

    /**
     * Built once in the constructor and never reassigned here; every static helper reaches it only
     * through getBridge().
     */
    private XJsInterface jsInterface;

    public H5JsBridge(Activity activity, BasePageFragment fragment, String jsonStr) {
        super(activity, fragment, jsonStr);

        // The same three arguments go to the superclass and to XJsInterface, so both work with one
        // activity, fragment and JSON string.
        jsInterface = new XJsInterface(activity, fragment, jsonStr);
    }

    private XJsInterface getBridge() {
        return jsInterface;
    }

    // 获取页面上的H5JsBridge，没有时返回null
    private static H5JsBridge getJsInterface(WebView webView) {

        // Only a SafeWebView offers getJsInterface, so any other WebView always yields null and
        // every helper falls back to its default.
        if (webView instanceof SafeWebView) {
            Object obj = ((SafeWebView) webView).getJsInterface("Android");
            // An object of another type registered under "Android" counts as absent, the same as
            // no registration at all.
            if (obj == null || !(obj instanceof H5JsBridge))
                return null;
            return (H5JsBridge) obj;
        } else {
            return null;
        }
    }

    public static String getAccount(WebView webView) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        // Returns null both when no bridge is found and when XJsInterface itself returns null, so
        // callers cannot tell the two cases apart.
        return h5JsBridge != null ? h5JsBridge.getBridge().getAccount() : null;
    }

    public static void requestSocialAccount(WebView webView, String socialData) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        // With no bridge attached the social data is dropped without any signal to the caller.
        if (h5JsBridge != null) h5JsBridge.getBridge().requestSocialAccount(socialData);
    }

    public static void setCache(WebView webView, String data) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        if (h5JsBridge != null) h5JsBridge.getBridge().setCache(data);
    }

    public static String getCache(WebView webView, String key) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        return h5JsBridge != null ? h5JsBridge.getBridge().getCache(key) : null;
    }

    public static String getCacheKeys(WebView webView) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        return h5JsBridge != null ? h5JsBridge.getBridge().getCacheKeys() : null;
    }

    public static int getCacheCount(WebView webView) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        // A missing bridge gives 0, so callers cannot tell it apart from a cache that reports zero
        // entries.
        return h5JsBridge != null ? h5JsBridge.getBridge().getCacheCount() : 0;
    }

    public static void removeCache(WebView webView, String data) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        if (h5JsBridge != null) h5JsBridge.getBridge().removeCache(data);
    }

    public static void clearCache(WebView webView) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        if (h5JsBridge != null) h5JsBridge.getBridge().clearCache();
    }

    public static void setAccount(WebView webView, String data) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        if (h5JsBridge != null) {
            h5JsBridge.getBridge().setAccount(data);
        }
    }

    public static void present(WebView webView, String data) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        if (h5JsBridge != null) {
            h5JsBridge.getBridge().present(data);
        }
    }

    public static void navigateTo(WebView webView, String data) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        if (h5JsBridge != null) {
            h5JsBridge.getBridge().navigateTo(data);
        }
    }

    public static void dismiss(WebView webView, boolean animated) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        if (h5JsBridge != null) {
            h5JsBridge.getBridge().dismiss(animated);
        }
    }

    public static void showInputPwdDialog(WebView webView, int type, String data) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        if (h5JsBridge != null) {
            h5JsBridge.getBridge().showInputPwdDialog(type, data);
        }
    }

    public static void enableCache(WebView webView, boolean enable) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        if (h5JsBridge != null) {
            h5JsBridge.getBridge().enableCache(enable);
        }
    }

    public static void showAppInfo(WebView webView) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        if (h5JsBridge != null) {
            h5JsBridge.getBridge().showAppInfo();
        }
    }

    public static void scanQRCode(WebView webView, String scanData) {
        H5JsBridge h5JsBridge = getJsInterface(webView);
        if (h5JsBridge != null) {
            h5JsBridge.getBridge().scanQRCode(scanData);
        }
    }
}
