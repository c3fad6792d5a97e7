/*
 * Logging contract with info, warning and error levels, plus flush and close for outputs that
 * buffer or hold resources.
 */
package im.fenqi.common.log;

/**
 * 日志输出接口，AppLogger 通过它写日志
 */
public interface Logger {

    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);

    void flush();

    void close();
}
