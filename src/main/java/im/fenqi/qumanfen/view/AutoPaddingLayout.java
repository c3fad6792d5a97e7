/*
 * A RelativeLayout whose constructors all chain to the three-argument one, which passes its
 * context, attributes and itself to ViewCompatHelper.init once the superclass is built.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoPaddingLayout extends RelativeLayout {

    public AutoPaddingLayout(Context context) {
        this(context, null);
    }

    public AutoPaddingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every construction path ends here, so ViewCompatHelper.init runs once per instance, after
     * RelativeLayout has read its own attributes.
     */
    public AutoPaddingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ViewCompatHelper.init(context, attrs, this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
