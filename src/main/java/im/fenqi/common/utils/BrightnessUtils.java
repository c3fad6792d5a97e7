/*
 * Reads the system brightness and brightness mode through Settings.System, and sets a brightness
 * override on one Activity's window. Values are on the 0 to 255 scale and are turned into the
 * window's 0 to 1 scale only when set.
 */
package im.fenqi.common.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕亮度，取值 0 - 255
 */
public class BrightnessUtils {

    /**
     * 系统设置的屏幕亮度
     */
    public static int getScreenBrightness(Activity activity) {
        // 255 is returned when the setting cannot be read.
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * 是否开启了自动亮度
     */
    public static boolean isAutoBrightness(Activity activity) {
        // A missing mode setting counts as manual, so the result is false.
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * 设置当前窗口的亮度，只影响本页面，不改系统设置
     */
    public static void setLight(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps 0..255 to 0..1, e.g. 128 gives about 0.502; the change takes effect only when the
        // attributes are set back on the window.
        lp.screenBrightness = brightness / 255f;
        window.setAttributes(lp);
    }
}
