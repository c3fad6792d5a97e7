/*
 * Wraps an X5 WebView for one host. The constructor turns on JavaScript and DOM storage and
 * installs a chrome client that forwards console messages, progress, titles and file chooser
 * requests. Subclasses report page start, finish and load errors through the protected methods.
 * onReceivedLoadError remembers the failed address and shows the host's error page, and the next
 * reload retries that address instead of reloading the error page.
 */
package im.fenqi.module.js;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

/**
 * 包装X5 WebView：设置chrome client(控制台信息、进度、标题、文件选择)，把页面的开始、完成、
 * 进度和加载错误交给宿主。加载失败时显示宿主的错误页，reload重新加载失败的地址。
 * 子类设置WebViewClient并调用onPageStarted/onLoadFinished/onReceivedLoadError。
 */
public class BaseWebClient implements IWebView {
    private static final String TAG = "BaseWebClient";

    /**
     * The one view all IWebView calls act on; destroy makes it unusable.
     */
    private final WebView webView;
    /**
     * Receives progress, title, page start and finish, and supplies the error page address.
     */
    private final JsCallbackListener host;
    // 加载失败的地址，显示错误页期间reload时重新加载它
    private String failedUrl;

    public BaseWebClient(WebView webView, JsCallbackListener host) {
        this.webView = webView;
        this.host = host;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(com.tencent.smtt.export.external.interfaces.ConsoleMessage consoleMessage) {
                // Converts the X5 message to the platform ConsoleMessage by matching the level's
                // enum name, so subclasses only deal with the android.webkit type.
                BaseWebClient.this.onConsoleMessage(new android.webkit.ConsoleMessage(
                        consoleMessage.message(),
                        consoleMessage.sourceId(),
                        consoleMessage.lineNumber(),
                        android.webkit.ConsoleMessage.MessageLevel.valueOf(consoleMessage.messageLevel().name())));
                // true marks the message as handled by this client.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                BaseWebClient.this.host.showProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                BaseWebClient.this.host.setTitle(title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // The FileChooserHelper owns the callback; whatever return value the subclass
                // gives goes straight back to the WebView.
                return BaseWebClient.this.onShowFileChooser(new FileChooserHelper(callback, params));
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                FileChooserHelper helper = new FileChooserHelper(callback, acceptType);
                if (!BaseWebClient.this.onShowFileChooser(helper)) {
                    // 没有打开选择器也要交回结果，否则页面不能再次选择
                    helper.parseResult(android.app.Activity.RESULT_CANCELED, null);
                }
            }
        });
    }

    // 页面的控制台信息
    public void onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
        JsLog.d(TAG, "console " + consoleMessage.messageLevel() + ": " + consoleMessage.message()
                + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
    }

    // 打开文件选择器，打开了返回true并在选择后调用fileChooserHelper.parseResult
    protected boolean onShowFileChooser(FileChooserHelper fileChooserHelper) {
        return false;
    }

    // 拦截地址时返回true
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    protected void onPageStarted(String url) {
        host.onPageStarted(this, url);
    }

    protected void onLoadFinished(String url) {
        host.onPageFinished(this, url);
    }

    // 主页面加载失败：显示错误页
    protected void onReceivedLoadError(int errorCode, String description, String failingUrl) {
        JsLog.e(TAG, "load error " + errorCode + " " + description + " url:" + failingUrl);
        String errorPage = host.getErrorPage();
        // No error page means nothing to show, and skipping the error page's own failure stops it
        // from loading itself over and over.
        if (TextUtils.isEmpty(errorPage) || errorPage.equals(failingUrl)) {
            return;
        }
        // Set before loading the error page so the next reload can retry the original address.
        failedUrl = failingUrl;
        webView.loadUrl(errorPage);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public String getOriginalUrl() {
        return webView.getOriginalUrl();
    }

    @Override
    public void load(String url, Map<String, String> headers) {
        // 页面路径("/h5/views/my.html")在页面域名下打开
        String webHost = HybridWebManager.getInstance().getHost();
        // A root-relative path is prefixed with the configured host, e.g. host H and
        // "/h5/views/my.html" give "H/h5/views/my.html"; with no host set, the path loads
        // unchanged.
        if (url != null && url.startsWith("/") && webHost != null) {
            url = webHost + url;
        }
        // Any address other than the error page starts a new navigation, so a pending retry is
        // forgotten.
        if (!TextUtils.equals(url, host.getErrorPage())) {
            failedUrl = null;
        }
        if (headers == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    @Override
    public void reload() {
        // failedUrl is cleared before loading, so if the retry fails again onReceivedLoadError
        // sets it anew; with nothing pending, the current page reloads.
        if (failedUrl != null) {
            String url = failedUrl;
            failedUrl = null;
            webView.loadUrl(url);
        } else {
            webView.reload();
        }
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void destroy() {
        webView.destroy();
    }
}
