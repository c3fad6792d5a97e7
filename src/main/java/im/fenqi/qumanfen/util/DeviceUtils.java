/*
 * Device identifiers and settings read for the risk and login data. The device id is read once and
 * cached in a static field, the SIM number is normalized to a bare mainland number, and
 * loginDeviceInfo combines the user's id and mobile with that cached id. Every read that needs
 * READ_PHONE_STATE checks the permission first and falls back to "" or ANDROID_ID.
 */
package im.fenqi.qumanfen.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.model.DeviceInfo;
import im.fenqi.qumanfen.model.User;

public class DeviceUtils {

    /**
     * Cached across calls; it stays empty until the first read succeeds.
     */
    private static String deviceId;

    /**
     * Reads the device id once READ_PHONE_STATE is granted and keeps it for getDeviceId.
     */
    public static void init(Context context) {
        // Uses the application context, so no Activity is kept by the read.
        deviceId = readDeviceId(context.getApplicationContext());
    }

    /**
     * The IMEI where the system still hands it out and the permission is granted, else the
     * ANDROID_ID; "" when neither can be read.
     */
    public static String getDeviceId(Context context) {
        // An empty cache is read again on each call, for example when init was never called or the
        // first read found nothing.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = readDeviceId(context);
        }
        return deviceId;
    }

    @SuppressWarnings("deprecation")
    private static String readDeviceId(Context context) {
        String id = null;
        // IMEI is tried only below Android Q (API 29) and only with the permission granted;
        // otherwise the code goes straight to ANDROID_ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    id = tm.getDeviceId();
                }
            } catch (SecurityException e) {
                AppLogger.e("DeviceUtils", "getDeviceId", e);
            }
        }
        if (TextUtils.isEmpty(id)) {
            // Also used when the IMEI call returned null or "".
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never returns null.
        return id == null ? "" : id;
    }

    /**
     * The SIM's own number without a +86 prefix or blanks; "" when it is unknown or not readable.
     */
    public static String getLine1Number(Context context) {
        // Without the permission, the method returns "" before touching TelephonyManager.
        if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = tm.getLine1Number();
            }
        } catch (SecurityException e) {
            AppLogger.e("DeviceUtils", "getLine1Number", e);
        }
        // replaceBlank maps null to "", so the startsWith check below is safe. Blanks are removed
        // first so that "+86 138 0013 8000" becomes "+8613800138000" and then "13800138000".
        number = PhoneUtils.replaceBlank(number);
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        return number;
    }

    /**
     * The device data posted for a user who has just logged in.
     */
    public static DeviceInfo loginDeviceInfo(Context context, User user) {
        DeviceInfo info = new DeviceInfo();
        info.setUserId(user.getId());
        info.setMobile(user.getMobile());
        info.setDeviceId(getDeviceId(context));
        return info;
    }

    /**
     * Whether the "allow mock locations" developer setting is on.
     */
    @SuppressWarnings("deprecation")
    public static boolean allowMockPosition(Context context) {
        // A missing setting reads as the default 0, that is, off.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
