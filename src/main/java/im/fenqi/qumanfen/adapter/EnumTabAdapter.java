/*
 * Shows EnumType values as tab buttons in a RecyclerView and marks the one whose value equals the
 * current selection. bindItem sets each button's text, selected state and click handler, and
 * clicks go with the item's index to an optional listener. setSelection changes the marked value
 * and rebinds every item.
 */
package im.fenqi.qumanfen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.EnumType;

import java.util.List;

public class EnumTabAdapter extends SpanAwareAdapter<EnumType> {

    private int selectedValue = -1;
    private LayoutInflater inflater;

    public interface OnItemClickListener {
        void onItemClick(View view, int index, EnumType data);
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelection(int value) {
        // Returns early when the value is unchanged, which avoids rebinding every item.
        if (selectedValue == value) {
            return;
        }
        selectedValue = value;
        notifyDataSetChanged();
    }

    public EnumTabAdapter(Context context, int selectedValue, ViewGroup parent, List<EnumType> types) {
        super(types, parent);
        initInflater(context, types);
        this.selectedValue = selectedValue;
    }

    private void initInflater(Context context, List<EnumType> types) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, EnumType data, int lp) {
        TabViewHolder holder = (TabViewHolder) viewHolder;
        holder.tabButton.setText(data.getValueDescription());
        // The match is by the item's value, not its position, so several items with the same value
        // would all show as selected.
        holder.tabButton.setSelected(data.getValue() == selectedValue);
        holder.tabButton.setOnClickListener((v) -> dispatchItemClick(lp, data, v));
    }

    private void dispatchItemClick(int lp, EnumType data, View view) {
        // Clicks are dropped while no listener is set.
        if (listener != null) {
            listener.onItemClick(view, lp, data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new TabViewHolder(inflater.inflate(R.layout.enum_item, parent, false));
    }

    /**
     * Left empty, so a header view passed to this adapter is not added.
     */
    @Override
    protected void addHeaderView(View header) {

    }

    @Override
    protected void addFooterView(View footer) {

    }
}
