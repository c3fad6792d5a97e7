/*
 * Lays out an optional header, the list items and an optional footer as one run of adapter
 * positions. Position 0 is the header when there is one, the last position is the footer when
 * there is one, and every other position maps to list index position minus the header count.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all apply this same mapping. The header
 * and footer are served from fixed views, while items go to the subclass through onCreateHolder
 * and bindItem.
 */
package im.fenqi.qumanfen.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list of items, with an optional header view before them and an
 * optional footer view after them. View types 0 and 1 are the header and footer; each item gives
 * its own type (getItemType), which onCreateHolder receives.
 */
public abstract class HeaderFooterAdapter<T extends HeaderFooterAdapter.Item> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Item {
        int getItemType();
    }

    /**
     * While a header or footer is set, item types must differ from these two, or
     * onCreateViewHolder hands such items the fixed header or footer view.
     */
    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_FOOTER = 1;

    /**
     * May be null, which counts as empty; the caller's list is held as given, so changes to it
     * show after a notify call.
     */
    private final List<T> list;
    private View headerView;
    private View footerView;

    public HeaderFooterAdapter(List<T> list) {
        this.list = list;
    }

    public HeaderFooterAdapter(List<T> list, View header) {
        this(list);
        addHeaderView(header);
    }

    public HeaderFooterAdapter(List<T> list, View header, View footer) {
        this(list);
        addHeaderView(header);
        addFooterView(footer);
    }

    protected void addHeaderView(View header) {
        this.headerView = header;
    }

    protected void addFooterView(View footer) {
        this.footerView = footer;
    }

    public List<T> getList() {
        return list;
    }

    public boolean isHeader(int position) {
        return headerView != null && position == 0;
    }

    public boolean isFooter(int position) {
        // Example: a header, three items and a footer give a count of 5, so the footer sits at
        // position 4.
        return footerView != null && position == getItemCount() - 1;
    }

    private int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    private int getListSize() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getListSize() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        // With a header, position 1 reads list index 0.
        return list.get(position - getHeaderCount()).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The null checks let 0 or 1 reach onCreateHolder as item types when there is no header or
        // footer.
        if (viewType == TYPE_HEADER && headerView != null) {
            return new FixedViewHolder(headerView);
        }
        if (viewType == TYPE_FOOTER && footerView != null) {
            return new FixedViewHolder(footerView);
        }
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The fixed views are never rebound.
        if (isHeader(position) || isFooter(position)) {
            return;
        }
        // lp is the list index, passed on so the subclass need not subtract the header itself.
        int lp = position - getHeaderCount();
        bindItem(holder, list.get(lp), lp);
    }

    /**
     * Creates the holder of an item of the given type.
     */
    public abstract RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType);

    /**
     * Binds the item at index lp of the list.
     */
    protected abstract void bindItem(RecyclerView.ViewHolder holder, T data, int lp);

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        /**
         * Wraps the same header or footer view instance each time it is created.
         */
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
