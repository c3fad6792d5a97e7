/*
 * Small stateless helpers for null-safe collection checks, resource drawables tinted without
 * touching other users of the same resource, and any drawable turned into a Bitmap.
 */
package im.fenqi.qumanfen.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import im.fenqi.qumanfen.App;

import java.util.Collection;

public class CommonUtils {

    public static boolean isCollectionEmpty(Collection<?> collection) {
        // True for both null and empty, so callers need no separate null check.
        return collection == null || collection.isEmpty();
    }

    /**
     * A tinted copy of the drawable; the shared drawable of the resource keeps its colors.
     */
    public static Drawable getTintDrawable(int resId, ColorStateList tint) {
        Drawable drawable = ContextCompat.getDrawable(App.getInstance(), resId);
        // The resource lookup can give null; callers get null back and must check for it.
        if (drawable == null) {
            return null;
        }
        // mutate() gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resId. DrawableCompat.wrap lets the tint list apply on older
        // platform versions too.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn into a new bitmap of its
     * intrinsic size (1x1 when it has none).
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // A BitmapDrawable with no bitmap is not returned early; it is drawn like any other
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // This is the drawable's own bitmap, not a copy, so recycling it also breaks the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1; for example, a ColorDrawable gives
        // max(-1, 1) = 1, which yields a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Sets the caller's drawable bounds to this size, and they stay changed after the method
        // returns.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
