/*
 * Configures an smtt WebView for mall pages and routes its client callbacks into this
 * BaseWebClient subclass. The constructor extends the user agent and enables geolocation and pinch
 * zoom without zoom buttons. It also blocks file-URL pages from reaching other files or the
 * network, and installs a WebViewClient that serves private local images and cached resources
 * without a network load. shouldOverrideUrlLoading handles bridge-loaded signals, phone links and
 * app deep links natively, and pushes a link to a different path as a new stack page unless the
 * stack context turns that off. Console warnings and errors are reported, and the download menu
 * and file chooser work only when the host is a BasePageFragment.
 */
package im.fenqi.qumanfen.h5;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import im.fenqi.common.utils.ActivityUtils;
import im.fenqi.common.utils.AppLogger;
import im.fenqi.module.js.BaseWebClient;
import im.fenqi.module.js.FileChooserHelper;
import im.fenqi.module.js.JsCallbackListener;
import im.fenqi.module.js.LocalImageHelper;
import im.fenqi.module.js.HybridWebManager;
import im.fenqi.module.js.model.DialogInfo;
import im.fenqi.module.js.model.HUDInfo;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.cache.ResourceCache;
import im.fenqi.qumanfen.core.ServiceBootstrap;
import im.fenqi.qumanfen.fragment.BasePageFragment;
import im.fenqi.qumanfen.h5.widget.FileChooserWidget;
import im.fenqi.qumanfen.model.NativeMenu;
import im.fenqi.qumanfen.util.DownloadHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallWebClient extends BaseWebClient {

  /**
   * Set only when the host is a BasePageFragment. Otherwise it stays null, which turns off the
   * download menu and the file chooser.
   */
  private BasePageFragment fragment;
  private JsCallbackListener host;
  /**
   * Read once from the stack context JSON. When true, links to other paths load in place instead
   * of opening a new stack page.
   */
  private boolean disableAutoPush;

  public MallWebClient(WebView webView, JsCallbackListener host) {
    super(webView, host);
    this.host = host;
    if (host instanceof BasePageFragment) {
      fragment = (BasePageFragment) host;
    }
    // The suffix is appended to the current agent string rather than replacing it.
    String userAgent = webView.getSettings().getUserAgentString()
        + " MdxMall/1.1.1";

    webView.getSettings().setUserAgentString(userAgent);
    webView.getSettings().setGeolocationEnabled(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.setDownloadListener(this::startDownload);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // 本地file页面不能访问其他文件和网络地址
      webView.getSettings().setAllowFileAccessFromFileURLs(false);
      webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    }
    // 设置概览
    webView.getSettings().setUseWideViewPort(true);
    webView.setWebViewClient(
        new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return MallWebClient.this.shouldOverrideUrlLoading(url);
          }

          @Override
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            MallWebClient.this.onReceivedLoadError(errorCode, description, failingUrl);
          }

          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MallWebClient.this.onPageStarted(url);
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            MallWebClient.this.onLoadFinished(url);
          }

          @Override
          public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Below Lollipop this overload defers to the superclass, and interception relies on
            // the String overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              String url = request.getUrl().toString();
              return interceptRequest(view, url);
            } else {
              return super.shouldInterceptRequest(view, request);
            }
          }

          @Override
          public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return interceptRequest(view, url);
          }

          private WebResourceResponse interceptRequest(WebView view, String url) {
            // Private local images are read by LocalImageHelper and converted from the platform
            // response type to the smtt one. A null response falls through to the cache check.
            if (LocalImageHelper.isPrivateLocalImage(url)) {
              android.webkit.WebResourceResponse response =
                  LocalImageHelper.getImageFile(url);
              if (response != null) {
                return new WebResourceResponse(
                    response.getMimeType(), response.getEncoding(), response.getData());
              }
            }
            // Cached resources are used only while the hybrid manager has caching on. A cache miss
            // falls back to the normal load.
            if (HybridWebManager.getInstance().isEnableCache()
                && ResourceCache.shouldIntercept(url)) {
              WebResourceResponse cache = ResourceCache.loadResource(url);
              if (cache != null) {
                return cache;
              }
            }
            return super.shouldInterceptRequest(view, url);
          }
        });

    StackInfo stackInfo = host.getStackInfo();
    // Malformed context JSON is printed and leaves disableAutoPush false.
    if (stackInfo != null && !TextUtils.isEmpty(stackInfo.getContext())) {
      try {
        JSONObject contextJson = new JSONObject(stackInfo.getContext());
        disableAutoPush = contextJson.optBoolean("disableAutoPush", false);
        AppLogger.debug("disableAutoPush " + disableAutoPush);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    host.manageGesture(true, "backKey");
  }

  private void startDownload(
      String url,
      String userAgent,
      String contentDisposition,
      String mimeType,
      long contentLength) {
    AppLogger.debug(
        "MallAndroidWebView",
        "downloadStart url:"
            + url
            + " ,userAgent: "
            + userAgent
            + ",contentDispsition: "
            + contentDisposition
            + ",MIME: "
            + mimeType);
    AppCompatActivity activity = null;
    // Without a fragment, no menu is added and the download helper gets a null activity.
    if (fragment != null) {
      ArrayList<NativeMenu> nativeMenus = new ArrayList<>();
      NativeMenu menu = new NativeMenu();
      menu.setAction("action:open_via_browser");
      menu.setTitle("用浏览器打开");
      nativeMenus.add(menu);
      // Every download adds an open-in-browser action to the page's native menu.
      fragment.addNativeMenus(nativeMenus);
      activity = (AppCompatActivity) fragment.getActivity();
    }
    DownloadHelper.getInstance().downloadFile(url, mimeType, contentLength, activity);
  }

  @Override
  public void onConsoleMessage(ConsoleMessage consoleMessage) {
    super.onConsoleMessage(consoleMessage);
    if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
      final String msg = consoleMessage.message();
      AppLogger.debug("MallAndroidWebView", "js onConsoleMessage: " + msg);
      // Only this exact unhandled-rejection warning from a Native call is shown, as an api_error
      // dialog. All other warnings are only logged.
      if (!TextUtils.isEmpty(msg)
          && msg.startsWith("%cUnhandled rejection TypeError: _context[fn] is not a function")
          && msg.contains("at Native.")) {
        DialogInfo info = new DialogInfo();
        info.setType("api_error");
        info.setMessage(consoleMessage.message());
        host.showDialog(info);
      }
    } else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
      int lineNumber = consoleMessage.lineNumber();
      String sourceId = consoleMessage.sourceId();
      String message = consoleMessage.message();
      StringBuilder errorMsgSb = new StringBuilder();
      // The report is the title, a tab and the URL tag, then the source id, line number and
      // message, each on its own line.
      errorMsgSb.append("jsError -> \n");
      errorMsgSb.append(getTitle()).append("\t")
          .append(ActivityUtils.getUrlTag(getUrl()))
          .append("\nSourceId: ").append(sourceId)
          .append("\nLineNumber: ").append(lineNumber)
          .append("\n").append(message);
      ServiceBootstrap.onError(new Throwable(errorMsgSb.toString()), 42995);
    }
  }

  @Override
  protected boolean onShowFileChooser(FileChooserHelper fileChooserHelper) {
    // Logging indexes the first accept type, so the helper must supply at least one.
    AppLogger.info(
        "MallAndroidWebView",
        "onShowFileChooser, acceptTypes: " + fileChooserHelper.getAcceptTypes()[0]);
    // Returning false leaves the chooser unhandled by this client.
    if (fragment == null) {
      return false;
    } else {
      FileChooserWidget widget = new FileChooserWidget(fragment.getJsBridgeHelper());
      return widget.exec(fileChooserHelper);
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(String url) {
    AppLogger.debug("MallAndroidWebView", "shouldOverrideUrlLoading:" + url);
    // Returning true keeps the WebView from loading these URLs itself.
    if (url.endsWith("wvjbscheme://__BRIDGE_LOADED__")) {
      return true;
    } else if (url.startsWith("tel:")) {
      // 打开拨打电话
      HUDInfo hudInfo = new HUDInfo();
      hudInfo.setType(HUDInfo.LINK_TEL);
      // For example, tel:12345 shows a telephone HUD with the message 12345.
      hudInfo.setMessage(url.replace("tel:", ""));
      host.showHUD(hudInfo);
      return true;
    } else if (url.startsWith("qumanfen://")) {
      // App内的deeplink要走uri router
      UriRouter.getInstance().parseUri((FragmentActivity) host.getActivity(), Uri.parse(url));
      return true;
    } else if (!disableAutoPush
        && !TextUtils.isEmpty(getOriginalUrl())
        && !TextUtils.equals(Uri.parse(getOriginalUrl()).getPath(), Uri.parse(url).getPath())
        && !url.endsWith(".apk")) {
      AppLogger.debug("MallAndroidWebView", "auto pushstack :" + url);
      StackInfo stackInfo = new StackInfo();
      stackInfo.setUrl(url);
      StackInfo pre = host.getStackInfo();
      if (pre != null) {
        // The new page inherits the current page's group id when there is a current stack entry.
        stackInfo.setGroupId(pre.getGroupId());
      }
      host.pushStack(stackInfo);
      return true;
    }
    return false;
  }
}
