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

    private final int[] basePadding = new int[4];

    public CustomInsetsLinearLayout(Context context) {
        super(context);
        keepBasePadding();
    }

    public CustomInsetsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        keepBasePadding();
    }

    public CustomInsetsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
