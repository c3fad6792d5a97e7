/*
 * Thin wrapper over android.util.Log debug and error output. Overloads without a tag take the
 * caller's simple class name from the current stack trace.
 */
package im.fenqi.common.utils;

import android.util.Log;

/**
 * android.util.Log 的简单封装，不传 tag 时以调用者类名为 tag
 */
public class LogUtils {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String message) {
        d(callerSimpleName(), message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String message) {
        e(callerSimpleName(), message);
    }

    private static String callerSimpleName() {
        // 0 是本方法，1 是 LogUtils 的公开方法，2 是调用者
        StackTraceElement[] elements = new Exception().getStackTrace();
        // Index 2 is right only for calls coming through d(String) or e(String), which add exactly
        // one frame. For example, "im.fenqi.app.MainActivity" becomes "MainActivity", while an
        // inner class keeps its "Outer$Inner" form.
        String className = elements[2].getClassName();
        return className.substring(className.lastIndexOf(".") + 1);
    }
}
