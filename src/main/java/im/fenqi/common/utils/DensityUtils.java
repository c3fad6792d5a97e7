/*
 * Converts dp to pixels using the density of the CommonApp application's resources.
 */
package im.fenqi.common.utils;

import im.fenqi.common.CommonApp;

public class DensityUtils {

    /**
     * dp 转 px，按应用当前的屏幕密度
     */
    public static int dp2px(float dp) {
        float density = CommonApp.getApp().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 3dp at density 2.75 gives 8.25 + 0.5 =
        // 8.75, which becomes 8.
        return (int) (dp * density + 0.5f);
    }
}
