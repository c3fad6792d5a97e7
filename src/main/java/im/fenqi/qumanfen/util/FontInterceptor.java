/*
 * Helps the web view serve fonts locally. isFont decides from a URL's path whether it names a font
 * file, and intercept adds an allow-all CORS header to a response built for such a URL.
 */
package im.fenqi.qumanfen.util;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Web resource extension for fonts. A page loads its web fonts across origins, so a font answered
 * from the app (not the network) must carry the CORS header, or the page drops it.
 */
public class FontInterceptor {

    public static boolean isFont(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        // Locale.US keeps the lowercasing the same on every device locale, for example one where
        // "I" does not lower to "i".
        path = path.toLowerCase(Locale.US);
        return path.endsWith(".ttf") || path.endsWith(".otf") || path.endsWith(".woff")
                || path.endsWith(".woff2") || path.endsWith(".eot");
    }

    /**
     * Lets every origin use the font.
     */
    public static void intercept(WebResourceResponse response) {
        Map<String, String> headers = response.getResponseHeaders();
        // Headers are copied into a new map instead of being changed in place, and a null header
        // map starts from an empty one.
        Map<String, String> newHeaders = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
        // Replaces any Access-Control-Allow-Origin value the response already had.
        newHeaders.put("Access-Control-Allow-Origin", "*");
        response.setResponseHeaders(newHeaders);
    }
}
