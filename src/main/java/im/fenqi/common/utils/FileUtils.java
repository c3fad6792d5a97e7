package im.fenqi.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FileUtils {

    /**
     * 在应用市场打开 packageName 的详情页
     *
     * @return false: 没有可打开的应用市场
     */
    public static boolean openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            AppLogger.e("FileUtils", "openMarket " + packageName, e);
            return false;
        }
    }
}
