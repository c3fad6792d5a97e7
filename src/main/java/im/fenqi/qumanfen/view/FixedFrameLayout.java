/*
 * A frame container that, while it fits system windows, turns the window insets into extra padding
 * on top of the padding it was inflated with, and consumes them. When it does not fit system
 * windows, FrameLayout's own inset handling applies.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * The page container of the single-page screens. When it fits system windows it keeps the pages
 * inside the system bars (and above the keyboard) by adding the insets to its own padding, and
 * consumes them, so the pages swapped in and out of it never see them.
 */
public class FixedFrameLayout extends FrameLayout {

    // Field initializers run after the super constructor, so the padding from the layout is known.
    private final int[] basePadding = ViewCompatHelper.basePadding(this);

    public FixedFrameLayout(Context context) {
        super(context);
    }

    public FixedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Checked on each dispatch, so a change to fitsSystemWindows takes effect on the next
        // inset pass.
        if (!getFitsSystemWindows()) {
            return super.onApplyWindowInsets(insets);
        }
        // Children are laid out inside the padded area. For example, a 48 px bottom inset keeps
        // them 48 px further up than the base bottom padding alone.
        return ViewCompatHelper.addInsetsToPadding(this, basePadding, insets);
    }
}
