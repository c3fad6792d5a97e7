/*
 * Extends HeaderFooterAdapter for StaggeredGridLayoutManager lists and decides, as each item is
 * attached to the window, whether it spans every column. An EnumType item takes a full row when
 * its text is too wide for half the list, and header and footer positions always span fully. With
 * other layout managers nothing is changed.
 */
package im.fenqi.qumanfen.adapter;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import im.fenqi.qumanfen.model.EnumType;

import java.util.List;

/**
 * 在onViewAttachedToWindow方法中，绑定span相关属性
 */
public abstract class SpanAwareAdapter<T extends HeaderFooterAdapter.Item> extends HeaderFooterAdapter<T> {

    /**
     * Only the two-argument constructor sets parent. With the other constructors it stays null,
     * and applySpan measures against the list the item is attached to.
     */
    private ViewGroup parent;
    private Paint textPaint;

    public SpanAwareAdapter(List<T> list, ViewGroup parent) {
        super(list);
        this.parent = parent;
    }

    public SpanAwareAdapter(List<T> list, View header, View footer) {
        super(list, header, footer);
    }

    public SpanAwareAdapter(List<T> list, View header) {
        super(list, header);
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only items with staggered grid layout params can carry a full-span flag, so items in
        // other layouts skip the span logic.
        if (isStaggeredItem(holder)) {
            applySpan(holder, holder.getLayoutPosition());
        }
    }

    private boolean isStaggeredItem(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        return lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams;
    }

    protected void applySpan(RecyclerView.ViewHolder holder, int lp) {
        Object o = getList().get(lp);
        View view = holder.itemView;
        if (o instanceof EnumType) {
            EnumType data = (EnumType) o;
            // The Paint is created once and then reused for every measurement.
            if (textPaint == null) {
                textPaint = new Paint();
            }
            if (view instanceof Button) {
                // 使用按钮字号测量文案宽度
                Button btn = (Button) view;
                // Items that are not Buttons are measured with whatever text size the Paint
                // already has.
                textPaint.setTextSize(btn.getTextSize());
            }
            float width = textPaint.measureText(data.getValueDescription());
            ViewGroup layout = parent != null ? parent : (ViewGroup) view.getParent();
            // The list's left padding is subtracted four times from its width. For example, a
            // width of 1000 and a left padding of 20 give 920; half of that is 460, and with 16px
            // item padding on each side the limit is 428, so text measuring 430px makes the item
            // span fully.
            int availableWidth = layout.getWidth() - layout.getPaddingLeft() * 4;

            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(width > (availableWidth / 2 - view.getPaddingRight() - view.getPaddingLeft()));
        } else if (isHeader(lp)) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else if (isFooter(lp)) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }
}
