/*
 * Process-wide singleton holding H5 settings: debug, cache use and directory, page host, resource
 * extension class and whether the X5 kernel is used. Setters return the instance for chaining and
 * must run before init, which applies the X5 choice, creates the cache directory and logs the
 * settings when debug is on. BaseWebClient reads the host from here to resolve root-relative
 * paths.
 */
package im.fenqi.module.js;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.smtt.sdk.QbSdk;

import java.io.File;

/**
 * H5页面的全局设置，应用启动时设置好后调用init
 */
public class HybridWebManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile HybridWebManager instance;

    /**
     * Only debug and enableCache are volatile, so only their writes are guaranteed visible to
     * other threads.
     */
    private volatile boolean debug = false;
    private volatile boolean enableCache = false;
    private String cacheDir;
    private boolean aliyuncsCache = false;
    private String host;
    private Class<?> webResExtension;
    /**
     * Defaults to X5; only an explicit false makes init force the system WebView.
     */
    private boolean useX5Webview = true;

    private HybridWebManager() {
    }

    public static HybridWebManager getInstance() {
        if (instance == null) {
            synchronized (HybridWebManager.class) {
                if (instance == null) {
                    instance = new HybridWebManager();
                }
            }
        }
        return instance;
    }

    // 开启debug，页面显示提示信息
    public HybridWebManager setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    // 是否使用本地缓存的页面资源
    public HybridWebManager setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
        return this;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public HybridWebManager setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    public HybridWebManager setAliyuncsCache(boolean aliyuncsCache) {
        this.aliyuncsCache = aliyuncsCache;
        return this;
    }

    // 页面的域名
    public HybridWebManager setHost(String host) {
        this.host = host;
        return this;
    }

    /**
     * May be null, in which case BaseWebClient.load leaves paths unchanged.
     */
    public String getHost() {
        return host;
    }

    // 页面资源的扩展处理类
    public HybridWebManager setWebResExtension(Class<?> webResExtension) {
        this.webResExtension = webResExtension;
        return this;
    }

    // false时强制使用系统WebView
    public HybridWebManager useX5Webview(boolean useX5Webview) {
        this.useX5Webview = useX5Webview;
        return this;
    }

    public void init(Context context) {
        // Read once here; changing useX5Webview after init has no effect on the kernel choice.
        if (!useX5Webview) {
            QbSdk.forceSysWebView();
        }
        if (!TextUtils.isEmpty(cacheDir)) {
            File dir = new File(cacheDir);
            // A directory that cannot be created is only logged; init carries on.
            if (!dir.exists() && !dir.mkdirs()) {
                JsLog.e("HybridWebManager", "init: cannot create cache dir " + cacheDir);
            }
        }
        if (debug) {
            JsLog.d("HybridWebManager", "init x5:" + useX5Webview + " cache:" + enableCache + " host:" + host);
        }
    }
}
