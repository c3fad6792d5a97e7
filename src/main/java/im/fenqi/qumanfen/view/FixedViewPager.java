/*
 * A pager whose own touch handling can be switched off. While it is off, the pager neither
 * intercepts nor consumes touches, so drags do not move pages. setCurrentItem and other
 * programmatic paging still work.
 */
package im.fenqi.qumanfen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The page stack's pager. Dragging it (back to the page below) works only while touch is enabled;
 * the stack turns touch off while a pushed page scrolls in.
 */
public class FixedViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves as a plain ViewPager until setTouchEventEnable(false) is
     * called.
     */
    private boolean touchEventEnable = true;

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEventEnable(boolean enable) {
        this.touchEventEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so when touch is disabled the superclass never sees the event.
        // The touch then goes on to the page's own views.
        return touchEventEnable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchEventEnable && super.onTouchEvent(ev);
    }
}
