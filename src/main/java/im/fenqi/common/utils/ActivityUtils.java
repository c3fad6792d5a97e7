/*
 * Static helpers for checking an Activity's state, reading a system property through reflection,
 * taking a short tag from a URL and testing a collection for null or empty. None of them keep
 * state between calls.
 */
package im.fenqi.common.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Collection;

public class ActivityUtils {

    /**
     * Activity 为空、正在结束或已销毁
     */
    public static boolean hasDestroyed(Activity activity) {
        // Short-circuits on null, so the two Activity calls only run on a real instance.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 读取系统属性，如 ro.miui.ui.version.name；读取失败返回 null
     */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is reached by reflection; any failure to find or call it is caught
            // and logged, and the method returns null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            AppLogger.e("ActivityUtils", "getSystemProperty " + key, e);
            return null;
        }
    }

    /**
     * url 的标签：路径最后一段去掉扩展名，如 "https://host/h5/views/my.html?a=1" 得到 "my"；
     * 无法取得时返回空串
     */
    public static String getUrlTag(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String segment = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(segment)) {
            return "";
        }
        int dot = segment.lastIndexOf('.');
        // dot > 0 keeps a segment that starts with a dot whole, and lastIndexOf drops only the
        // last extension: "a.b.html" gives "a.b".
        return dot > 0 ? segment.substring(0, dot) : segment;
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
