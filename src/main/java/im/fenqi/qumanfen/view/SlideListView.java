/*
 * Shows a two-level industry picker made of two lists. A full-width primary list sits in place,
 * and a secondary list is laid out just past the right edge and slid in by a negative
 * translationX. Tapping a primary row loads that row's sub-items into the secondary adapter and
 * slides the panel in; tapping a secondary row passes both choices to the listener. Touch
 * interception lets a horizontal drag that starts in a right-hand edge strip move the panel. That
 * strip is touch-slop wide when the panel is hidden and panel-wide when it is shown, and on
 * release the panel snaps open or shut. Taps do nothing until setListData has supplied data.
 */
package im.fenqi.qumanfen.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import im.fenqi.common.utils.DensityUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.adapter.IndustryAdapter;
import im.fenqi.qumanfen.model.Industry;

import java.util.List;

public class SlideListView extends ViewGroup {

    private static final String TAG = "SlideListView";
    private List<Industry> industries;
    private Industry selectedIndustry;
    private IndustryAdapter primaryAdapter;
    private IndustryAdapter secondaryAdapter;
    private ListView primaryList;
    private ListView secondaryList;
    private OnIndustrySelectListener listener;

    private int touchSlop;
    /**
     * lastX and lastY hold the previous event's raw coordinates for per-move deltas; downX is
     * where the gesture began and decides whether it started in the edge zone.
     */
    private float lastX, lastY, downX;
    private int secondaryWidth;
    /**
     * Set as soon as a slide starts, not when its animation ends, so the edge-zone test switches
     * at once.
     */
    private boolean secondaryVisible;
    private int containerWidth;

    private ObjectAnimator animator;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        // Serves both as the width of the right-edge zone that can pull the hidden panel and as
        // the minimum travel for a release to count as a swipe.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void initViews(final Context context) {
        primaryList = new ListView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        primaryList.setLayoutParams(params);
        primaryList.setDivider(getResources().getDrawable(R.drawable.occupation_list_divider));
        primaryList.setDividerHeight(DensityUtils.dp2px(0.5f));
        primaryList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        primaryList.setVerticalScrollBarEnabled(false);
        primaryList.setOnItemClickListener((parent, v, position, id) -> onPrimaryItemClick(parent, v, position, id));

        secondaryList = new ListView(context);
        // The panel is fixed at 192dp wide, and slideSecondary reads this width back as its slide
        // distance.
        LayoutParams secondaryParams = new LayoutParams(DensityUtils.dp2px(192), LayoutParams.MATCH_PARENT);
        secondaryList.setLayoutParams(secondaryParams);
        secondaryList.setBackgroundResource(R.color.bg_color_common);
        secondaryList.setDivider(null);
        secondaryList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        secondaryList.setVerticalScrollBarEnabled(false);
        secondaryList.setOnItemClickListener((parent, v, position, id) -> onSecondaryItemClick(parent, v, position, id));

        addView(primaryList);
        addView(secondaryList);
    }

    private void onPrimaryItemClick(AdapterView parent, View v, int position, long id) {
        if (industries != null) {
            // position indexes industries directly, which matches because the primary adapter is
            // built from that same list in setListData.
            selectedIndustry = this.industries.get(position);
            primaryAdapter.setSelectedItem(selectedIndustry.getValue());
            List<Industry> secondaryData = selectedIndustry.getSecondaryData();
            if (secondaryData != null) {
                // The secondary adapter is created here only if setListData found no sub-items;
                // otherwise its data is swapped in place.
                if (secondaryAdapter == null) {
                    secondaryAdapter = new IndustryAdapter(secondaryData);
                    secondaryAdapter.setItemType(1);
                    secondaryList.setAdapter(secondaryAdapter);
                } else {
                    secondaryAdapter.updateData(secondaryData);
                }
            }
            if (!secondaryVisible) {
                slideSecondary(true, 500);
            }

        }
    }

    private void onSecondaryItemClick(AdapterView parent, View v, int position, long id) {
        if (industries != null && selectedIndustry != null) {
            List<Industry> secondaryData = selectedIndustry.getSecondaryData();
            if (secondaryData != null) {
                // The clicked position is looked up in the current primary item's sub-list, the
                // list the secondary adapter was last given.
                Industry industry = secondaryData.get(position);
                secondaryAdapter.setSelectedItem(industry.getValue());
                if (listener != null) {
                    listener.onSelect(selectedIndustry, industry);
                }
            }

        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        float curX = event.getRawX();
        float curY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = curX;
                lastY = curY;
                downX = curX;
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = curX - lastX;
                float dy = curY - lastY;
                float translationX = secondaryList.getTranslationX() + dx;

                // A drag is claimed only if it began in the edge zone, is more horizontal than
                // vertical, and keeps the panel within one panel width of rest. Example: with a
                // container of 1080px, a panel of 576px and a slop of 24px, a shown panel
                // qualifies from x >= 504 and a hidden one only from x >= 1056.
                boolean horizontal = (secondaryVisible && downX >= containerWidth - secondaryWidth || !secondaryVisible && downX >= containerWidth - touchSlop)
                        && Math.abs(dx) > Math.abs(dy) && Math.abs(translationX) >= 0 && Math.abs(translationX) <= secondaryWidth;
                // Updated on every move, so the next delta is measured from this event, not from
                // the down point.
                lastX = curX;
                lastY = curY;
                return horizontal;

            case MotionEvent.ACTION_UP:
                // A release that began in the edge zone and travelled beyond the slop is
                // intercepted, so the child list receives a cancel instead of a click.
                if ((secondaryVisible && downX >= containerWidth - secondaryWidth || !secondaryVisible && downX >= containerWidth - touchSlop) &&
                        Math.abs(curX - downX) > touchSlop) {
                    return true;
                }

                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float curX = event.getRawX();
        float curY = event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
                float dx = curX - lastX;
                float dy = curY - lastY;
                // Same gate as in interception; when it passes, the panel follows the finger by
                // dx, so dragging left pulls it further in.
                float translationX = secondaryList.getTranslationX() + dx;

                boolean horizontal = (secondaryVisible && downX >= containerWidth - secondaryWidth || !secondaryVisible && downX >= containerWidth - touchSlop)
                        && Math.abs(dx) > Math.abs(dy) && Math.abs(translationX) >= 0 && Math.abs(translationX) <= secondaryWidth;

                if (horizontal) {
                    secondaryList.setTranslationX(translationX);
                }
                lastX = curX;
                lastY = curY;
                return horizontal;

            case MotionEvent.ACTION_UP:
                if ((secondaryVisible && downX >= containerWidth - secondaryWidth || !secondaryVisible && downX >= containerWidth - touchSlop) &&
                        Math.abs(curX - downX) > touchSlop) {
                    // The panel stays open only if it is more than three fifths in. Example: a
                    // width of 576 gives 576*3/5 = 345 in integer math, so a translation of -400
                    // opens fully and -300 closes.
                    boolean showSecondary = Math.abs(secondaryList.getTranslationX()) > (secondaryWidth * 3 / 5);
                    slideSecondary(showSecondary, 300);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void slideSecondary(boolean show, int duration) {
        // Starting from the current translation lets a partly dragged panel continue from where
        // the finger left it.
        float translationX = secondaryList.getTranslationX();
        float targetX;

        if (show) {
            secondaryVisible = true;
            // The fixed width: the data can arrive before the first layout sets secondaryWidth.
            targetX = -secondaryList.getLayoutParams().width;
        } else {
            secondaryVisible = false;
            targetX = 0;
        }

        // A single animator is reused, and setFloatValues replaces its start and end values on
        // every call.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(secondaryList, "translationX", translationX, targetX);
            animator.setInterpolator(new DecelerateInterpolator());
        }
        animator.setFloatValues(translationX, targetX);
        animator.setDuration(duration).start();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // measureChildren measures both lists against this view's specs, giving the secondary list
        // its fixed width.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cached for the touch code, which sees both widths as zero until the first layout.
        secondaryWidth = secondaryList.getMeasuredWidth();
        containerWidth = getMeasuredWidth();
        // Children are placed in this view's own coordinates, not the parent's.
        primaryList.layout(0, 0, r - l, b - t);
        // At translationX 0 the panel lies off-screen to the right; at minus its width it covers
        // the right-hand part.
        secondaryList.layout(r - l, 0, r - l + secondaryWidth, b - t);
    }

    public void setListData(final List<Industry> industries, final int primaryValue, int secondaryValue) {

        // A null list is ignored and leaves the earlier data in place.
        if (industries == null) return;
        this.industries = industries;
        primaryAdapter = new IndustryAdapter(industries);

        primaryList.setAdapter(primaryAdapter);

        // The first primary item's sub-items seed the secondary list so it has content before any
        // selection.
        List<Industry> secondaryData = industries.get(0).getSecondaryData();
        if (secondaryData != null) {
            secondaryAdapter = new IndustryAdapter(secondaryData);
            secondaryAdapter.setItemType(1);
            secondaryList.setAdapter(secondaryAdapter);
        }

        // setSelectedItem returns the row for the value, which is used to scroll the primary list
        // to it.
        int primaryPosition = primaryAdapter.setSelectedItem(primaryValue);
        primaryList.setSelection(primaryPosition);

        // For each primary item whose value matches primaryValue, this loop rebuilds the secondary
        // adapter from that item's sub-items, marks secondaryValue and slides the panel in. With
        // no match the panel stays hidden and shows the first item's sub-items.
        for (Industry industry : industries) {
            if (industry.getValue() == primaryValue) {
                this.selectedIndustry = industry;
                List<Industry> data = industry.getSecondaryData();
                if (data != null) {
                    secondaryAdapter = new IndustryAdapter(data);
                    secondaryAdapter.setItemType(1);
                    secondaryList.setAdapter(secondaryAdapter);
                    int position = secondaryAdapter.setSelectedItem(secondaryValue);
                    secondaryList.setSelection(position);
                    slideSecondary(true, 500);
                }
            }
        }

    }

    public void setOnItemSelectListener(OnIndustrySelectListener listener) {
        this.listener = listener;
    }

    public interface OnIndustrySelectListener {
        void onSelect(Industry primary, Industry secondary);
    }
}
