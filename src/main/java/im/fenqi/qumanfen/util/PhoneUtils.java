/*
 * Phone-number and phone-data helpers: validating and cleaning mainland mobile numbers, opening
 * the dialer, and counting SMS and call-log rows through their content providers, with any failure
 * counted as 0.
 */
package im.fenqi.qumanfen.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.App;

import java.util.regex.Pattern;

public class PhoneUtils {

    /**
     * For example, "13800138000" matches, while "12800138000" (second digit 2) and
     * "+8613800138000" do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * \s covers spaces, tabs and line breaks.
     */
    private static final Pattern BLANK = Pattern.compile("\\s");

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isMobileNum(String phone) {
        return !TextUtils.isEmpty(phone) && MOBILE.matcher(phone).matches();
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void dial(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // ACTION_DIAL only fills in the dialer, so no CALL_PHONE permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Needed because the Intent is started from the application context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            App.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.e("PhoneUtils", "no dialer", e);
        }
    }

    /**
     * Drops spaces, tabs and line breaks, e.g. "138 0013 8000" gives "13800138000".
     */
    public static String replaceBlank(String str) {
        if (str == null) {
            return "";
        }
        return BLANK.matcher(str).replaceAll("");
    }

    public static int getSmsCount(Context context) {
        // There is no public SMS constant here, so the provider URI is given as a string.
        return count(context, Uri.parse("content://sms/"));
    }

    public static int getCallLogCount(Context context) {
        return count(context, CallLog.Calls.CONTENT_URI);
    }

    /**
     * Rows the provider returns; 0 when it is empty, unreadable or refused.
     */
    private static int count(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // A null projection asks for all columns, although only the row count is used.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            AppLogger.e("PhoneUtils", "query " + uri, e);
            return 0;
        } finally {
            // Runs after the return value is computed, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
