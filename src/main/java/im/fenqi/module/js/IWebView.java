/*
 * WebView abstraction a page host uses for loading, navigation, JavaScript bridging and lifecycle,
 * so the host does not depend on the concrete kernel. BaseWebClient implements it over an X5
 * WebView.
 */
package im.fenqi.module.js;

import android.view.View;

import com.tencent.smtt.sdk.ValueCallback;

import java.util.Map;

/**
 * 页面宿主使用的WebView
 */
public interface IWebView {

    // 实际的WebView控件
    View getView();

    String getOriginalUrl();

    // 加载地址，headers可为null
    void load(String url, Map<String, String> headers);

    /**
     * In BaseWebClient this retries the last failed address when one is pending.
     */
    void reload();

    boolean canGoBack();

    void goBack();

    void addJavascriptInterface(Object object, String name);

    void removeJavascriptInterface(String name);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    void onResume();

    void onPause();

    /**
     * The view cannot be used after this call.
     */
    void destroy();
}
