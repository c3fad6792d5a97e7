/*
 * Formats timestamps for display in the Chinese month and day style.
 */
package im.fenqi.qumanfen.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * A millisecond timestamp as month, day, hour and minute, e.g. "05月20日 18:30".
     */
    public static String timestampToMdHm(long timestamp) {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // It uses the device's default time zone.
        return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(timestamp));
    }
}
