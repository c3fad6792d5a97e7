/*
 * Shows short toasts with the application context by posting each one to a Handler on the main
 * looper.
 */
package im.fenqi.qumanfen.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import im.fenqi.qumanfen.App;

/**
 * Toast 提示，可在任意线程调用，总在主线程显示
 */
public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, whatever thread first uses it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final CharSequence text) {
        // Null or empty text shows nothing; the resource-id overload has no such check.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Posted even when already on the main thread, so the toast appears after the current work
        // finishes.
        mainHandler.post(() -> Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show());
    }

    public static void show(final int resId) {
        mainHandler.post(() -> Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT).show());
    }
}
