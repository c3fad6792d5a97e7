/*
 * Formats log messages by putting the caller's name in front and passes them to a replaceable
 * Logger under one shared tag. Warning, error and info calls go through to the Logger; every debug
 * path (d, debug and json) ends in the empty d(String, String), so nothing is written for them.
 * Overloads that take no caller find it from the stack through callerSimpleName, and the format
 * overloads run String.format first. The tag and logger fields are static state shared by all
 * callers.
 */
package im.fenqi.common.utils;

import android.text.TextUtils;

import im.fenqi.common.log.DefaultLogger;
import im.fenqi.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 格式化日志输出，消息前加上调用者
 */
public class AppLogger {

    /**
     * Read on each call, so setTag only changes messages logged after it.
     */
    private static String tag = "im.fenqi";

    /**
     * Public and replaceable; if it is set to null, every forwarding call below throws
     * NullPointerException.
     */
    public static Logger logger = new DefaultLogger();

    /**
     * 设置logger，默认 DefaultLogger
     *
     * @param logger Logger
     */
    public static void setLogger(Logger logger) {
        AppLogger.logger = logger;
    }

    /**
     * 设置日志tag，默认im.fenqi
     *
     * @param tag tag
     */
    public static void setTag(String tag) {
        AppLogger.tag = tag;
    }

    public static void d(String message) {
        // callerSimpleName has to be called directly from a one-argument entry point so that stack
        // index 2 is the code that called it.
        d(callerSimpleName(), message);
    }

    public static void d(String caller, String format, Object... args) {
        // String.format still runs and can throw on bad arguments, even though d writes nothing.
        d(caller, String.format(format, args));
    }

    /**
     * 调试日志不输出
     */
    public static void d(String caller, String message) {
    }

    public static void w(String caller, String message) {
        // Caller "Foo" and message "saved" become "Foo saved".
        message = caller + " " + message;
        logger.w(tag, message);
    }

    public static void e(String caller, String message) {
        message = caller + " " + message;
        logger.e(tag, message);
    }

    public static void e(String caller, String format, Object... args) {
        e(caller, String.format(format, args));
    }

    public static void e(String message) {
        e(callerSimpleName(), message);
    }

    public static void e(String caller, Throwable throwable) {
        // The caller string itself is the message that goes with the throwable.
        logger.e(tag, caller, throwable);
    }

    public static void e(String caller, String message, Throwable throwable) {
        message = caller + " " + message;
        logger.e(tag, message, throwable);
    }

    public static void i(String caller, String message) {
        message = caller + " " + message;
        logger.i(tag, message);
    }

    public static void i(String caller, String format, Object... args) {
        i(caller, String.format(format, args));
    }

    public static void i(String message) {
        i(callerSimpleName(), message);
    }

    public static void i(String caller, String message, Throwable throwable) {
        // The stack trace is added after a newline because the Logger's i takes no throwable;
        // Log.getStackTraceString returns an empty string for null.
        message = caller + " " + message + "\n" + android.util.Log.getStackTraceString(throwable);
        logger.i(tag, message);
    }

    public static void debug(String message) {
        // Calls callerSimpleName itself instead of going through d(String), which keeps the stack
        // depth at 2.
        d(callerSimpleName(), message);
    }

    public static void debug(String caller, String message) {
        d(caller, message);
    }

    public static void debug(String caller, String format, Object... args) {
        d(caller, format, args);
    }

    public static void error(String message) {
        e(callerSimpleName(), message);
    }

    public static void error(String caller, String message) {
        e(caller, message);
    }

    public static void info(String caller, String message) {
        i(caller, message);
    }

    private static String callerSimpleName() {
        // Index 0 is this method, 1 is the public entry point and 2 is its caller;
        // "a.b.MainActivity" gives "MainActivity", and a name with no dot is returned whole.
        StackTraceElement elements[] = new Exception().getStackTrace();
        String className = elements[2].getClassName();
        return className.substring(className.lastIndexOf(".") + 1, className.length());
    }

    public static void json(String prefix, String message) {
        // For example "MainActivity: response".
        String TAG = callerSimpleName() + ": " + prefix;
        if (TextUtils.isEmpty(message)) {
            printLines(TAG, "");
            return;
        }

        try {
            // Text starting with "{" or "[" is re-indented by two spaces; invalid JSON falls
            // through to the catch and is passed on as raw text.
            message = message.trim();
            if (message.startsWith("{")) {
                printLines(TAG, new JSONObject(message).toString(2));
            } else if (message.startsWith("[")) {
                printLines(TAG, new JSONArray(message).toString(2));
            } else {
                printLines(TAG, message);
            }
        } catch (JSONException e) {
            printLines(TAG, message);
        }
    }

    private static void printLines(String tag, String json) {
        String[] lines = json.split(System.getProperty("line.separator"));
        for (String line : lines)
            d(tag, line);
    }


    public static void close() {
        logger.close();
    }

    public static void flush() {
        logger.flush();
    }
}
