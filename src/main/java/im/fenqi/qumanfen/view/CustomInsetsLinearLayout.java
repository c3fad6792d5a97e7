/*
 * Lays out children in a line inside padding that grows by the system window insets. The padding
 * read at construction is kept as a fixed base. Each inset dispatch rewrites the padding as that
 * base plus the insets, so repeated dispatches never pile up.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

/**
 * A LinearLayout that, when it fits system windows, adds the system bar insets to its own padding
 * instead of replacing that padding with them, and consumes them.
 */
public class CustomInsetsLinearLayout extends LinearLayout {

    // Field initializers run after the super constructor, so the padding from the layout is known.
    private final int[] basePadding = ViewCompatHelper.basePadding(this);

    public CustomInsetsLinearLayout(Context context) {
        super(context);
    }

    public CustomInsetsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomInsetsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (!getFitsSystemWindows()) {
            return super.onApplyWindowInsets(insets);
        }
        // Padding set by code after construction is overwritten here, because only basePadding
        // counts. For example, a base top of 8 and an inset top of 24 give 32 on every pass, never
        // 56.
        return ViewCompatHelper.addInsetsToPadding(this, basePadding, insets);
    }
}
