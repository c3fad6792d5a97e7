/*
 * Logger that sends each level straight to android.util.Log under the caller's tag; because
 * nothing is buffered or held open, flush and close do nothing and may be called any number of
 * times.
 */
package im.fenqi.common.log;

import android.util.Log;

/**
 * 默认 Logger，输出到 android.util.Log
 */
public class DefaultLogger implements Logger {

    @Override
    public void i(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void w(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void e(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /**
     * Log 不缓存，无需刷新
     */
    @Override
    public void flush() {
    }

    /**
     * Log 无需关闭
     */
    @Override
    public void close() {
    }
}
