package im.fenqi.qumanfen.util;

import android.os.Build;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import im.fenqi.qumanfen.App;

import java.util.List;

public class CookieUtils {

    /**
     * Each cookie string is set whole against url, so its attributes (path, domain, expiry) stay
     * with it.
     */
    public static void syncCookie(String url, List<String> sourceCookies) {
        // Below API 21 the sync manager must exist before use, and sync() persists the cookies.
        // From 21 on, flush() does this.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(App.getInstance());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String ck : sourceCookies) {
            cookieManager.setCookie(url, ck);
        }
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }
}
