/*
 * Provides two kinds of inset handling for views. init pads a view's top by however much of the
 * top system inset overlaps it, recomputing when insets arrive and after every layout, from a top
 * padding captured once. basePadding and addInsetsToPadding serve layouts that add all four insets
 * to a base padding fixed at construction and then consume them.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.ViewCompat;

/**
 * Keeps a view's content below the status bar when the window draws behind it: the view adds to
 * its own top padding the part of the top system inset that it lies under. A view placed below
 * another that already covers the bar (or in a window that doesn't draw behind it) gets nothing.
 */
public class ViewCompatHelper {

    public static void init(Context context, AttributeSet attrs, final View view) {
        // Captured once, so top padding set by other code after init is replaced by baseTop plus
        // the overlap.
        final int baseTop = view.getPaddingTop();
        // A one-element array, so that both lambdas, which can only capture effectively final
        // locals, can share and update the latest top inset.
        final int[] insetTop = {0};
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            insetTop[0] = insets.getSystemWindowInsetTop();
            updateTopPadding(v, baseTop, insetTop[0]);
            // The insets are returned unconsumed, so children still receive them.
            return insets;
        });
        // The position is known only after layout; the padding is changed after that pass.
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                v.post(() -> updateTopPadding(v, baseTop, insetTop[0])));
    }

    private static void updateTopPadding(View view, int baseTop, int insetTop) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // location[1] is the view's top in window coordinates. With a top inset of 72, a view at y
        // 0 gets 72, a view at y 48 gets 24, and a view at y 100 gets nothing.
        int top = baseTop + Math.max(0, insetTop - location[1]);
        // setPadding requests a new layout, which fires the layout listener and posts this method
        // again. The equality check ends that cycle once the padding is stable.
        if (view.getPaddingTop() != top) {
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * The view's padding as it is now (left, top, right, bottom), kept as the base that insets add to.
     */
    static int[] basePadding(View view) {
        return new int[]{view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
    }

    /**
     * Sets the base padding plus the system window insets on the view and consumes the insets.
     */
    static WindowInsets addInsetsToPadding(View view, int[] basePadding, WindowInsets insets) {
        view.setPadding(basePadding[0] + insets.getSystemWindowInsetLeft(),
                basePadding[1] + insets.getSystemWindowInsetTop(),
                basePadding[2] + insets.getSystemWindowInsetRight(),
                basePadding[3] + insets.getSystemWindowInsetBottom());
        // The returned insets report no system window insets left, so whatever this view passes on
        // counts as already used.
        return insets.consumeSystemWindowInsets();
    }
}
