/*
 * Draws a centred row of dots, one per banner page, with the current page's dot in the selected
 * color. It stays in step with a ViewPager through the page-change callback. Binding only
 * registers the listener, so setCount must be called separately to set how many dots appear.
 * onPageSelected folds the pager position into that count with a modulo, so a pager with more
 * positions than dots cycles through them. With fewer than two pages nothing is drawn.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import im.fenqi.common.utils.DensityUtils;
import im.fenqi.qumanfen.R;

/**
 * Desc: 与 ViewPager 绑定，根据banner图数量来显示底部指示器的圆点颜色改变
 */
public class SlidingBannerIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Dot diameter and centre-to-centre spacing, converted from dp to pixels.
     */
    private final int dotSize = DensityUtils.dp2px(5);
    private final int dotSpacing = DensityUtils.dp2px(10);
    private Paint selectedPaint;
    private Paint unselectedPaint;
    private int pageCount;
    private int currentPage;

    public SlidingBannerIndicator(Context context) {
        this(context, null);
    }

    public SlidingBannerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingBannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlidingBannerIndicator);
        // Both colors default to 0.
        int selectColor = array.getColor(R.styleable.SlidingBannerIndicator_bannerSelectedColor, 0);
        int unSelectColor = array.getColor(R.styleable.SlidingBannerIndicator_bannerUnselectedColor, 0);
        array.recycle();

        this.selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(selectColor);
        // A point drawn with this stroke width and a round cap comes out as a filled circle of
        // diameter dotSize.
        selectedPaint.setStrokeWidth(dotSize);
        selectedPaint.setStrokeCap(Paint.Cap.ROUND);

        this.unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.unselectedPaint.setColor(unSelectColor);
        this.unselectedPaint.setStrokeWidth(dotSize);
        this.unselectedPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // For a wrap_content height the view asks for at most two dot diameters plus vertical
        // padding; any other height is measured as given.
        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            int height = dotSize * 2 + getPaddingBottom() + getPaddingTop();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount < 2) {
            return;
        }
        // The start x centres the row by taking half the width minus half the span from the first
        // dot to the last. Example: a width of 300, spacing of 30 and 4 pages give 150 - 30*3/2 =
        // 105, so the dots sit at 105, 135, 165 and 195.
        int x = getMeasuredWidth() / 2 - dotSpacing * (pageCount - 1) / 2;
        int y = getMeasuredHeight() / 2;
        for (int i = 0; i < pageCount; i++) {
            if (currentPage == i) {
                canvas.drawPoint(x + i * dotSpacing, y, selectedPaint);
            } else {
                canvas.drawPoint(x + i * dotSpacing, y, unselectedPaint);
            }
        }
    }

    /**
     * @param viewPager 要绑定的 viewPager
     * @attention this method should run after viewPager setAdapter
     */
    public void setupWithViewPager(final ViewPager viewPager) {

        if (viewPager == null || viewPager.getAdapter() == null) {
            throw new IllegalStateException("This method must run after viewPager had setAdapter!");
        }

        // Registration is posted to this view's message queue rather than done at once.
        post(new Runnable() {
            @Override
            public void run() {
                addPageListener(viewPager);
            }
        });
    }

    private void addPageListener(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * @param count the dot count of this indicator allowed to show
     */
    public void setCount(int count) {
        pageCount = count;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: with 3 dots, pager position 7 selects dot 7 % 3 = 1.
        currentPage = position % pageCount;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
