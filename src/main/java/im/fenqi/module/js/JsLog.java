package im.fenqi.module.js;

import android.util.Log;

/**
 * Js相关的日志输出
 */
public class JsLog {
    public static void d(String tag, String text) {
        String msg = tag + " " + text;
        Log.d("js", msg);
    }

    public static void d(String text) {
        String callerClass = callerSimpleName();
        d(callerClass, text);
    }

    public static void e(String tag, String text) {
        String msg = tag + " " + text;
        Log.e("js", msg);
    }

    public static void e(String text) {
        String callerClass = callerSimpleName();
        e(callerClass, text);
    }

    public static void e(String tag, String text, Throwable e) {
        String msg = tag + " " + text;
        Log.e("js", msg, e);
    }

    public static void i(String tag, String text) {
        String msg = tag + " " + text;
        Log.i("js", msg);
    }

    public static void i(String text) {
        String callerClass = callerSimpleName();
        i(callerClass, text);
    }

    public static void i(String tag, String text, Throwable e) {
        String msg = tag + " " + text;
        Log.i("js", msg, e);
    }

    // 获取调用者的simple name
    private static String callerSimpleName() {
        StackTraceElement[] calls = new Exception().getStackTrace();
        String name = calls[2].getClassName();
        int p = name.lastIndexOf(".");
        String simpleName = name.substring(p + 1, name.length());
        return simpleName;
    }
}
