/*
 * Draws a horizontal level track from minLevel to maxLevel under a thumb fixed in the middle of
 * the view, and scrolls it with a ViewPager whose page n stands for main node n × levelInterval.
 * initConfigs sets the levels and the selected node. setupWithViewPager needs a pager that already
 * has an adapter; it moves the pager to the selected node's page and then registers this view as
 * page listener. Pager callbacks update selectedNode and translateFraction, and onDraw reads both
 * to offset the track and to grow or shrink the labels of nodes passing under the thumb.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import im.fenqi.common.utils.DensityUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.view.color.ColorEvaluator;

public class UserLevelIndicatorView extends View implements ViewPager.OnPageChangeListener {

    /**
     * Radii of the thumb halo, thumb, reached-node ring, unreached-node circle and small white
     * dot, in pixels converted from dp.
     */
    private int haloRadius = dpToPx(15);
    private int thumbRadius = dpToPx(10);
    private float nodeRingRadius = dpToPx(5);
    private float inactiveNodeRadius = dpToPx(4);
    private float activeDotRadius = dpToPx(2);
    private float horizontalPadding; // space between the view edge and the outermost visible node
    private float levelLabelY; // y coordinate of the small level text
    private float levelTextY; // y coordinate of the level text at the main nodes
    private float levelTextYBackup; // copy of levelTextY
    private float nodeTextY; // y coordinate of desc text
    private float nodeTextYBackup; // copy of nodeTextY
    private float nodeSpacing; // horizontal distance between two adjacent levels

    /**
     * Defaults used until initConfigs; levelInterval must stay above zero because onDraw takes
     * remainders by it.
     */
    private int maxLevel = 40;
    private int minLevel = 0;
    private int levelInterval = 4;
    private int level; // level reached by user
    private SparseArray<String> nodeLabels; // default null, means no desc text displayed
    private int selectedNode; // the index of selected node (including inactive nodes)
    private float translateFraction; // transform offset between active node and previous one / next one
    private ViewPager viewPager;

    private final int noValue = -1;
    private final int inactiveColor = Color.parseColor("#999999");
    private Paint ringPaint, outlinePaint, thumbPaint, dotPaint, trackPaint, progressPaint;
    private TextPaint activeTextPaint, inactiveTextPaint, tickTextPaint;
    private Bitmap reachedIcon, unreachedIcon;

    int smallTextSize = dpToPx(12);
    int largeTextSize = dpToPx(18);
    private int themeColor;
    private ColorEvaluator colorEvaluator;

    /**
     * Last state seen by onPageScrollStateChanged, used to tell a fresh drag from one that
     * interrupts settling.
     */
    int scrollState;

    public UserLevelIndicatorView(Context context) {
        super(context);
        applyAttributes(null, 0);
    }

    public UserLevelIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public UserLevelIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, defStyleAttr);
    }

    /**
     * Reads the theme colour, track thickness (default 4dp) and horizontal padding (default 30dp)
     * from XML and builds the paints and icons. It also fixes the text rows: tick labels one font
     * spacing plus 8dp below the halo, main level labels one spacing plus 7dp lower, and
     * descriptions a further spacing plus 2dp below those.
     */
    private void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.UserLevelIndicatorView, defStyleAttr, 0);
        themeColor = typedArray.getColor(R.styleable.UserLevelIndicatorView_levelThemeColor, getResources().getColor(R.color.global_color));
        float trackThickness = typedArray.getDimension(R.styleable.UserLevelIndicatorView_levelTrackThickness, dpToPx(4));
        horizontalPadding = typedArray.getDimension(R.styleable.UserLevelIndicatorView_levelHorizontalPadding, dpToPx(30));
        typedArray.recycle();

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(themeColor);
        progressPaint.setStrokeWidth(trackThickness);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#4cffffff"));
        trackPaint.setStrokeWidth(trackThickness);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStyle(Paint.Style.STROKE);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(themeColor);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(Color.parseColor("#66cda55c"));

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.WHITE);

        tickTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tickTextPaint.setTextAlign(Paint.Align.CENTER);
        tickTextPaint.setColor(Color.WHITE);
        tickTextPaint.setTextSize(dpToPx(10));

        activeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        activeTextPaint.setTextAlign(Paint.Align.CENTER);
        activeTextPaint.setColor(Color.WHITE);
        activeTextPaint.setTextSize(smallTextSize);

        inactiveTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        inactiveTextPaint.setTextAlign(Paint.Align.CENTER);
        inactiveTextPaint.setColor(inactiveColor);
        inactiveTextPaint.setTextSize(smallTextSize);

        reachedIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_reached_level);
        unreachedIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_unreached_level);

        levelLabelY = haloRadius + tickTextPaint.getFontSpacing() + dpToPx(8);
        levelTextY = levelLabelY + activeTextPaint.getFontSpacing() + dpToPx(7);
        nodeTextY = levelLabelY + activeTextPaint.getFontSpacing() * 2 + dpToPx(9);

        levelTextYBackup = levelTextY;
        nodeTextYBackup = nodeTextY;

        colorEvaluator = new ColorEvaluator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // An explicit or match_parent height is measured normally; only wrap_content is replaced
        // by an AT_MOST spec of the default height.
        super.onMeasure(widthMeasureSpec, getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT
                ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(getDefaultHeight(), MeasureSpec.AT_MOST));
    }

    /**
     * Takes the descent of the large text size below the description row, then puts the paint back
     * to the small size.
     */
    private int getDefaultHeight() {
        activeTextPaint.setTextSize(largeTextSize);
        Paint.FontMetrics fontMetrics = activeTextPaint.getFontMetrics();
        int descLength = (int) (nodeTextY + fontMetrics.descent);
        activeTextPaint.setTextSize(smallTextSize);
        return descLength + getPaddingBottom() + getPaddingTop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Two intervals span the width inside the padding, so the thumb lands in the middle. With
        // the default levelInterval of 4, width 1080 and padding 90 give spacing 112.5 and thumbX
        // 90 + 450 = 540.
        nodeSpacing = (getWidth() - horizontalPadding * 2) / (levelInterval * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // the thumb stays fixed, the track scrolls underneath it
        float thumbX = horizontalPadding + levelInterval * nodeSpacing;
        // Shifting by selectedNode puts that node exactly under the thumb, and translateFraction
        // adds up to one more page of levelInterval nodes. Example with spacing 112.5, interval 4
        // and thumbX 540: selectedNode 8 and fraction 0.5 give startPoint 540 - 900 - 225 = -585,
        // so level 10 sits under the thumb, halfway to node 12.
        float startPoint = thumbX
                - selectedNode * nodeSpacing - translateFraction * (levelInterval * nodeSpacing);
        float baseY = haloRadius;

        // draw progress track
        canvas.drawLine(startPoint, baseY, startPoint + nodeSpacing * level, baseY, progressPaint);

        // Gap left on each side of an unreached main node, so the grey line stops short of its
        // circle.
        float lineTick = inactiveNodeRadius + dpToPx(2);

        // draw intervals on track which is beyond the level reached
        int lastTickIndex = level;
        // Grey track from the user's level to maxLevel, split at each multiple of levelInterval.
        // The first piece starts right at the level, and later pieces start a gap past the
        // previous main node. Example: level 6, interval 4 and maxLevel 40 give pieces 6-8, 8-12
        // and so on up to 36-40.
        for (int i = level + 1; i <= maxLevel; i++) {
            if (i % levelInterval != 0) {
                continue;
            }

            float tickPos;
            if (lastTickIndex != level) {
                tickPos = lastTickIndex * nodeSpacing + startPoint + lineTick;
            } else {
                tickPos = lastTickIndex * nodeSpacing + startPoint;
            }
            canvas.drawLine(tickPos, baseY, i * nodeSpacing + startPoint - lineTick, baseY,
                    trackPaint);
            lastTickIndex = i;
        }

        // Covers the rest of the track when maxLevel is not a multiple of levelInterval, or when
        // no multiple lies above the level.
        if (lastTickIndex != maxLevel) {
            canvas.drawLine(lastTickIndex * nodeSpacing + startPoint + lineTick, baseY,
                    startPoint + maxLevel * nodeSpacing, baseY, trackPaint);
        }

        // draw nodes and their labels
        String levelLabel;
        for (int i = minLevel; i <= maxLevel; i++) {
            float step = startPoint + i * nodeSpacing;
            // Levels between main nodes get only a dot and a small tick label, whether reached or
            // not.
            if (i % levelInterval != 0) {
                canvas.drawCircle(step, baseY, activeDotRadius, dotPaint);
                levelLabel = String.format("LV.%s", i);
                canvas.drawText(levelLabel, step, levelLabelY, tickTextPaint);
                continue;
            }

            // Descriptions are looked up by level; a null map or a missing key shows none.
            String descText = nodeLabels == null ? null : nodeLabels.get(i);

            if (i <= level) { // nodes reached
                canvas.drawCircle(step, baseY, nodeRingRadius, ringPaint);
                canvas.drawCircle(step, baseY, activeDotRadius, dotPaint);

                // print level text
                int textColor;
                float textSize;
                // The selected node fades from the theme colour toward white and shrinks from the
                // large to the small size as |translateFraction| goes from 0 to 1. The neighbour
                // in the swipe direction does the reverse. With sizes 18dp and 12dp, a fraction of
                // 0.5 draws both at 15dp.
                if (selectedNode == i) { // active node
                    textColor = colorEvaluator.evaluate(Math.abs(translateFraction), themeColor, Color.WHITE);
                    float fontDiff = largeTextSize - smallTextSize;
                    textSize = largeTextSize - fontDiff * Math.abs(translateFraction);
                } else if ((selectedNode + levelInterval == i && translateFraction >= 0) // next active node
                        || (selectedNode - levelInterval == i && translateFraction <= 0)) { // previous node
                    textColor = colorEvaluator.evaluate(Math.abs(translateFraction), Color.WHITE, themeColor);
                    float fontDiff =  largeTextSize - smallTextSize;
                    textSize = smallTextSize + fontDiff * Math.abs(translateFraction);
                } else {
                    textColor = Color.WHITE;
                    textSize = smallTextSize;
                }
                activeTextPaint.setColor(textColor);
                activeTextPaint.setTextSize(textSize);
                levelLabel = String.format("LV.%s", i);
                canvas.drawText(levelLabel, step, levelTextY, activeTextPaint);

                // print desc text for users reached level ever
                if (!TextUtils.isEmpty(descText)) {
                    // Descriptions always use the small size, reset here because the level label
                    // may have changed it.
                    activeTextPaint.setTextSize(smallTextSize);
                    canvas.drawText(descText, step, nodeTextY, activeTextPaint);
                }

            } else {
                // draw circle

                canvas.drawCircle(step, baseY, inactiveNodeRadius, dotPaint);

                // print desc text
                if (!TextUtils.isEmpty(descText)) {
                    inactiveTextPaint.setTextSize(smallTextSize);
                    canvas.drawText(descText, step, nodeTextY, inactiveTextPaint);
                }

                // Unreached main nodes use the same size interpolation but keep the grey colour.
                float textSize;
                if (selectedNode == i) { // active node
                    float fontDiff = largeTextSize - smallTextSize;
                    textSize = largeTextSize - fontDiff * Math.abs(translateFraction);
                } else if ((selectedNode + levelInterval == i && translateFraction >= 0) // next active node
                        || (selectedNode - levelInterval == i && translateFraction <= 0)) { // previous node
                    float fontDiff =  largeTextSize - smallTextSize;
                    textSize = smallTextSize + fontDiff * Math.abs(translateFraction);
                } else {
                    textSize = smallTextSize;
                }

                inactiveTextPaint.setTextSize(textSize);
                levelLabel = String.format("LV.%s", i);
                canvas.drawText(levelLabel, step, levelTextY, inactiveTextPaint);
            }
        }

        canvas.drawCircle(thumbX, baseY, haloRadius, thumbPaint);
        canvas.drawCircle(thumbX, baseY, thumbRadius, dotPaint);

        // The thumb shows the reached icon whenever the selected node is at or below the user's
        // level, centred on the thumb.
        Bitmap icon = selectedNode <= level ? reachedIcon : unreachedIcon;
        int iconHeight = icon.getHeight();
        canvas.drawBitmap(icon, thumbX - (icon.getWidth() / 2), baseY - (iconHeight / 2), dotPaint);
    }

    /**
     * Link this indicator with a ViewPager.
     * This method should be invoked after ViewPager.setAdapter
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            throw new IllegalStateException("This method must run after viewPager had setAdapter!");
        }

        this.viewPager = viewPager;
        // The page index is the selected node divided by levelInterval, so initConfigs should run
        // first for the pager to start on the right page; selectedNode 12 with interval 4 opens
        // page 3.
        viewPager.setCurrentItem(selectedNode / levelInterval);

        // With an empty adapter no listener is added, so the indicator never follows the pager.
        if (viewPager.getAdapter().getCount() > 0) {
            // add the OnPageChangeListener once the current message has been handled
            post(() -> addPageListener(viewPager));
        }
    }

    private void addPageListener(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Initialize level configurations.
     *
     * @param minLevel         min level supported
     * @param maxLevel         max level supported
     * @param levelInterval    interval between the nodes which have user level text and descriptive text
     * @param level            user's own level
     * @param selectedNode     selected node index
     * @param descMapping      user or level text at active node. null value means no need to show descriptive text
     */
    public void initConfigs(int minLevel, int maxLevel, int level, int levelInterval, int selectedNode, SparseArray<String> descMapping) {
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.level = level;
        this.levelInterval = levelInterval;
        this.selectedNode = selectedNode;
        this.nodeLabels = descMapping;
        // Same formula as onSizeChanged; before layout getWidth() is 0, and onSizeChanged
        // recomputes the value once the view has a size.
        nodeSpacing = (getWidth() - horizontalPadding * 2) / (levelInterval * 2);
        invalidate();
    }

    public void initConfigs(int minLevel, int maxLevel, int level, int levelInterval, SparseArray<String> descMapping) {
        // Rounds the level down to its main node and selects that: level 14 with interval 4
        // selects node 12.
        int tickedLevel = level - level % levelInterval;
        initConfigs(minLevel, maxLevel, level, levelInterval, tickedLevel, descMapping);
    }

    public int getLevel() {
        return level;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getSelectedNode() {
        return selectedNode;
    }

    private void syncSelectedNode() {
        // Page n maps back to main node n × levelInterval.
        selectedNode = viewPager.getCurrentItem() * levelInterval;
        invalidate();
    }

    private void setTranslateFraction(float fraction) {
        translateFraction = fraction;
        invalidate();
    }

    private static int dpToPx(float dp) {
        return DensityUtils.dp2px(dp);
    }

    @Override
    public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        // Spacing cancels out, leaving the pager's position plus offset minus the selected page.
        // With selectedNode 8 and interval 4, dragging forward gives position 2, offset 0.3 and
        // fraction 0.3. Dragging back gives position 1, offset 0.7 and fraction -0.3.
        float translateStart = selectedNode * nodeSpacing;
        float translateEnd = (position + offset) * (levelInterval * nodeSpacing);
        float totalTranslateDiff = levelInterval * nodeSpacing;
        float translateFraction = (translateEnd - translateStart) / totalTranslateDiff;
        setTranslateFraction(translateFraction);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Also resets when a drag starts while the pager is still settling, so the fraction is
        // measured from the page the pager is on at that moment.
        if (state == ViewPager.SCROLL_STATE_IDLE
                || (state == ViewPager.SCROLL_STATE_DRAGGING && scrollState != ViewPager.SCROLL_STATE_IDLE)) {
            // reset the offset and follow the pager's current page
            this.translateFraction = 0f;
            syncSelectedNode();
        }

        scrollState = state;
    }

    /**
     * Selection changes reach this view through onPageScrollStateChanged, so this callback does
     * nothing.
     */
    @Override
    public void onPageSelected(int position) {

    }
}
