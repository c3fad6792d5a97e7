/*
 * Writes Android log lines under the fixed tag "js", prefixing each message with a given tag; the
 * one-argument forms derive that tag from the calling class.
 */
package im.fenqi.module.js;

import android.util.Log;

/**
 * Js相关的日志输出
 */
public class JsLog {
    public static void d(String tag, String text) {
        Log.d("js", tag + " " + text);
    }

    public static void d(String text) {
        d(callerSimpleName(), text);
    }

    public static void e(String tag, String text) {
        Log.e("js", tag + " " + text);
    }

    public static void e(String text) {
        e(callerSimpleName(), text);
    }

    public static void e(String tag, String text, Throwable e) {
        Log.e("js", tag + " " + text, e);
    }

    public static void i(String tag, String text) {
        Log.i("js", tag + " " + text);
    }

    public static void i(String text) {
        i(callerSimpleName(), text);
    }

    public static void i(String tag, String text, Throwable e) {
        Log.i("js", tag + " " + text, e);
    }

    // 获取调用者的simple name
    private static String callerSimpleName() {
        // Index 0 is this method, 1 the one-argument JsLog method, 2 its caller, so only those
        // forms may call it; im.fenqi.module.js.JsBridge$1 yields JsBridge$1, and a name without
        // dots is returned whole.
        StackTraceElement[] calls = new Exception().getStackTrace();
        String name = calls[2].getClassName();
        int p = name.lastIndexOf(".");
        return name.substring(p + 1);
    }
}
