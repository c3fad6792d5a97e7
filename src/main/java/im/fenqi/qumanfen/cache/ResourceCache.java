/*
 * Maps each cacheable web resource URL to a file under the disk cache's web_res directory, named
 * by the MD5 of the URL plus its extension. loadInexistence fills that file from the network on an
 * io thread. loadResource later serves it back as a WebResourceResponse, with the MIME type taken
 * from the extension table. Both go through the same getCacheFile mapping, so a file written by
 * one is found by the other.
 */
package im.fenqi.qumanfen.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.DiskCacheUtils;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.util.DownloadHelper;
import im.fenqi.qumanfen.util.FontInterceptor;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

/**
 * Static web resources (scripts, styles, images, fonts) kept on disk for the pages' WebView. The
 * main screen preloads the resources the web manifest names (loadInexistence); the web client
 * then answers those requests from disk (loadResource) instead of the network.
 */
public class ResourceCache {

    private static final String TAG = "ResourceCache";
    /**
     * These keys decide what takes part: a URL whose extension is missing here is never
     * intercepted.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("js", "application/javascript");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("svg", "image/svg+xml");
        MIME_TYPES.put("ico", "image/x-icon");
        MIME_TYPES.put("ttf", "font/ttf");
        MIME_TYPES.put("otf", "font/otf");
        MIME_TYPES.put("woff", "font/woff");
        MIME_TYPES.put("woff2", "font/woff2");
        MIME_TYPES.put("eot", "application/vnd.ms-fontobject");
    }

    /**
     * Volatile together with the double check in getInstance, so no thread sees a half-built
     * instance.
     */
    private static volatile ResourceCache instance;

    /** URLs being downloaded, so one resource is fetched once at a time. */
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    private ResourceCache() {
    }

    public static ResourceCache getInstance() {
        if (instance == null) {
            synchronized (ResourceCache.class) {
                if (instance == null) {
                    instance = new ResourceCache();
                }
            }
        }
        return instance;
    }

    /**
     * Downloads the resource in the background unless it is already on disk (or on its way).
     * Failures are logged and leave nothing behind.
     */
    public void loadInexistence(final String url) {
        if (!shouldIntercept(url)) {
            return;
        }
        final File file = getCacheFile(url);
        // The file check runs first, so a URL already on disk is never added. loading.add returns
        // false for a URL still being fetched, so repeated calls start one download.
        if (file.exists() || !loading.add(url)) {
            return;
        }
        QumanfenApi.downloadFile(url)
                .subscribeOn(Schedulers.io())
                .doFinally(() -> loading.remove(url))
                .subscribe(body -> save(body, file),
                        throwable -> AppLogger.e(TAG, "load " + url, throwable));
    }

    /**
     * Whether the URL is a web resource of a kind the cache keeps (by its file extension).
     */
    public static boolean shouldIntercept(String url) {
        // Rejects null, empty and non-http URLs, such as data: or file: ones.
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        return MIME_TYPES.containsKey(getExtension(url));
    }

    /**
     * The resource from disk, or null when it isn't cached (the WebView then loads it itself).
     */
    public static WebResourceResponse loadResource(String url) {
        File file = getCacheFile(url);
        // isFile also rejects a directory of that name.
        if (!file.isFile()) {
            return null;
        }
        try {
            String mimeType = MIME_TYPES.get(getExtension(url));
            // The charset is given as UTF-8 for every type, images and fonts included.
            WebResourceResponse response = new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(file));
            if (FontInterceptor.isFont(url)) {
                FontInterceptor.intercept(response);
            }
            return response;
        } catch (FileNotFoundException e) {
            AppLogger.e(TAG, "open " + file, e);
            return null;
        }
    }

    private static void save(ResponseBody body, File file) throws IOException {
        DownloadHelper.save(body, file);
        AppLogger.d(TAG, "cached " + file.getName());
    }

    private static File getCacheFile(String url) {
        String extension = getExtension(url);
        String name = md5(url) + (TextUtils.isEmpty(extension) ? "" : "." + extension);
        return new File(new File(DiskCacheUtils.getDiskCacheDir(), "web_res"), name);
    }

    private static String getExtension(String url) {
        String path = Uri.parse(url).getPath();
        // Uri.parse yields no path for some inputs; they count as having no extension.
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash: "/v1.2/app" has no extension, and "/a/b.Min.JS"
        // gives "js".
        return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros, so the name is always 32 hex digits.
            return String.format(Locale.US, "%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Falls back to hashCode in hex, a name of at most 8 digits.
            return Integer.toHexString(text.hashCode());
        }
    }
}
