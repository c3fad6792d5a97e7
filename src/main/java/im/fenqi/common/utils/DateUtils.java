/*
 * Formats dates or millisecond times with a caller-given pattern, and parses strings back to
 * milliseconds. Both directions use the default locale.
 */
package im.fenqi.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 按 pattern 格式化日期，如 "yyyy.MM.dd"
     */
    public static String getDateStr(Date date, String pattern) {
        // A new formatter per call means no SimpleDateFormat instance is ever shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 按 pattern 格式化毫秒时间
     */
    public static String getDateStr(long millisecond, String pattern) {
        return getDateStr(new Date(millisecond), pattern);
    }

    /**
     * 按 pattern 解析日期字符串，返回毫秒；解析失败返回 0
     */
    public static long getMillisecond(String dateStr, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(dateStr).getTime();
        } catch (ParseException e) {
            AppLogger.e("DateUtils", "getMillisecond " + dateStr, e);
            // 0 is also the epoch instant, so callers cannot tell a failed parse from a real value
            // at that moment.
            return 0;
        }
    }
}
