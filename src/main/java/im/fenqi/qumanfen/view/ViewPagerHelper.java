/*
 * Replaces a ViewPager's private scroller, through reflection, with one that eases out and can
 * force a fixed duration on every page scroll. The duration is copied into the new scroller when
 * it is installed. setDuration must therefore come before resetViewPagerScroller, and later
 * changes do not reach a scroller already installed.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import im.fenqi.common.utils.AppLogger;

import java.lang.reflect.Field;

/**
 * Gives a ViewPager a scroller whose page changes take a set time (setDuration, in ms) instead of
 * the pager's own short, distance-based one. Without setDuration the pager's durations are kept
 * and only the easing is this helper's.
 */
public class ViewPagerHelper {

    private static final Interpolator EASE_OUT = t -> {
        t -= 1.0f;
        // A quintic ease-out, (t-1)^5 + 1. It is 0 at t = 0 and 1 at t = 1, and already about 0.97
        // at t = 0.5, so most of the movement happens early.
        return t * t * t * t * t + 1.0f;
    };

    private final Context context;
    /**
     * Stays 0 until set. Any value that is not above 0 leaves durations to the pager or to
     * Scroller itself.
     */
    private int duration;

    public ViewPagerHelper(Context context) {
        this.context = context;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void resetViewPagerScroller(ViewPager viewPager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new FixedDurationScroller(context, duration));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If the field is missing or not writable, the pager keeps its own scroller and only
            // the log shows it.
            AppLogger.e("ViewPagerHelper", "resetViewPagerScroller", e);
        }
    }

    private static class FixedDurationScroller extends Scroller {
        private final int duration;

        FixedDurationScroller(Context context, int duration) {
            super(context, EASE_OUT);
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // ViewPager's smooth scrolls pass their own computed duration here. A duration set on
            // this helper replaces that value.
            super.startScroll(startX, startY, dx, dy, this.duration > 0 ? this.duration : duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            if (duration > 0) {
                super.startScroll(startX, startY, dx, dy, duration);
            } else {
                super.startScroll(startX, startY, dx, dy);
            }
        }
    }
}
