/*
 * Draws a filled bar that slides under a row of equal-width tabs, tracking a ViewPager's scroll.
 * Binding posts the setup to run later. Setup splits the measured width by the adapter's page
 * count, centres the bar in one tab and registers for scroll callbacks. Each scroll callback then
 * shifts the bar by whole and fractional tabs. Nothing is drawn until setup has run.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import im.fenqi.qumanfen.R;

/**
 * Desc: 与 ViewPager 绑定，根据 ViewPager 的滑动与 tab 的数量来改变 indicator 的位置
 */
public class SlidingTabStrip extends View implements ViewPager.OnPageChangeListener {
    private Paint indicatorPaint;
    /**
     * -1 means no position yet, so onDraw skips the bar until setup sets real edges.
     */
    private int indicatorLeft = -1;
    private int indicatorRight = -1;
    private int indicatorWidth;
    private int tabWidth;
    private int tabOffset;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabStrip);
        // 0 means no width was given, which setup turns into the full tab width.
        indicatorWidth = array.getDimensionPixelSize(R.styleable.SlidingTabStrip_stripIndicatorWidth, 0);
        int indicatorColor = array.getColor(R.styleable.SlidingTabStrip_stripIndicatorColor, 0);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(indicatorColor);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indicatorLeft >= 0 && indicatorRight > indicatorLeft) {
            canvas.drawRect(indicatorLeft, 0, indicatorRight, getMeasuredHeight(), indicatorPaint);
        }
    }

    /**
     * @param viewPager 要绑定的 viewPager
     * @throws IllegalStateException viewPager 为空或没有 setAdapter
     */
    public void setupWithViewPager(final ViewPager viewPager) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            throw new IllegalStateException("This method must run after viewPager had setAdapter!");
        }
        // With zero pages setup never runs, so the bar is never shown.
        final int tabCount = viewPager.getAdapter().getCount();
        if (tabCount > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    setupIndicator(tabCount, viewPager);
                }
            });
        }
    }

    private void setupIndicator(int tabCount, ViewPager viewPager) {

        tabWidth = getMeasuredWidth() / tabCount;
        // The bar is capped at one tab width and centred in it. Example: a width of 1080 and 3
        // tabs give tabWidth 360; a 100px bar then gets left (360-100)/2 = 130 and right 230.
        indicatorWidth = indicatorWidth == 0 ? tabWidth : Math.min(indicatorWidth, tabWidth);
        tabOffset = indicatorLeft = (tabWidth - indicatorWidth) / 2;
        indicatorRight = indicatorLeft + indicatorWidth;
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Continuing the example, position 1 with offset 0.5 gives left = 130 + 1.5*360 = 670 and
        // right 770.
        indicatorLeft = (int) (tabOffset + (position + positionOffset) * tabWidth);
        indicatorRight = indicatorLeft + indicatorWidth;

        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
