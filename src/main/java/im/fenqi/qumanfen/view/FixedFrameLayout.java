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

    private final int[] basePadding = new int[4];

    public FixedFrameLayout(Context context) {
        super(context);
        keepBasePadding();
    }

    public FixedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        keepBasePadding();
    }

    public FixedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keepBasePadding();
    }

    private void keepBasePadding() {
        basePadding[0] = getPaddingLeft();
        basePadding[1] = getPaddingTop();
        basePadding[2] = getPaddingRight();
        basePadding[3] = getPaddingBottom();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (!getFitsSystemWindows()) {
            return super.onApplyWindowInsets(insets);
        }
        setPadding(basePadding[0] + insets.getSystemWindowInsetLeft(),
                basePadding[1] + insets.getSystemWindowInsetTop(),
                basePadding[2] + insets.getSystemWindowInsetRight(),
                basePadding[3] + insets.getSystemWindowInsetBottom());
        return insets.consumeSystemWindowInsets();
    }
}
