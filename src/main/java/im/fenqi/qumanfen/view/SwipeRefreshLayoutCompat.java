/*
 * A pull-to-refresh layout that stops claiming a gesture once it turns mainly horizontal, so
 * children that scroll sideways keep it. The down point is stored at the start of each gesture.
 * Once a move has travelled more than the touch slop sideways, and further sideways than
 * vertically, interception is refused for the rest of that gesture. The flag resets on up or
 * cancel.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutCompat extends SwipeRefreshLayout {
    private float downY;
    private float downX;
    private int touchSlop;
    private boolean horizontalDragging;

    public SwipeRefreshLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        ViewCompatHelper.init(context, attrs, this);
        setClipToPadding(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                horizontalDragging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // After the horizontal decision, each remaining move bypasses the base class, so
                // it cannot start a refresh drag mid-gesture.
                if (horizontalDragging) return false;
                float curY = ev.getY();
                float curX = ev.getX();
                float dx = Math.abs(curX - downX);
                float dy = Math.abs(curY - downY);
                if (dx > touchSlop && dx > dy) {
                    horizontalDragging = true;
                    return false;
                }
                break;
        }
        // Down, up, cancel and undecided moves still reach the base class's refresh handling.
        return super.onInterceptTouchEvent(ev);
    }
}
