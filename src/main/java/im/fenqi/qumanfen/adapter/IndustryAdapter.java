/*
 * Backs a ListView of Industry entries in one of two row styles and keeps the selection in each
 * item's own selected flag. setItemType picks the row layout and how selection is drawn.
 * setSelectedItem updates the flags and reports the matching row. getView reuses recycled rows
 * through a holder stored in the view's tag.
 */
package im.fenqi.qumanfen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.Industry;

import java.util.ArrayList;
import java.util.List;

public class IndustryAdapter extends BaseAdapter {
    private List<Industry> items = new ArrayList<>();
    private int itemType = 0;

    public IndustryAdapter(List<Industry> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Takes effect only for rows inflated afterwards; recycled rows keep the layout they were
     * created with, so set it before the list first draws.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    private int resolveLayoutRes() {
        int layoutRes = R.layout.workcard_list_item;
        // 1 selects the job row layout; 0 and any other value use the work card layout.
        switch (itemType) {
            case 1:
                layoutRes = R.layout.job_list_item;
                break;
            case 0:
                layoutRes = R.layout.workcard_list_item;
                break;
        }
        return layoutRes;
    }

    public void updateData(List<Industry> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Marks every item whose value matches, clears the rest, and returns the index of the last
     * match, or 0 when none matches. With values [3, 5, 5] and value 5 it returns 2.
     */
    public int setSelectedItem(int value) {
        int pos = 0;
        for (int i = 0; i < items.size(); i++) {
            Industry industry = items.get(i);
            boolean selected = industry.getValue() == value;
            industry.setSelected(selected);
            if (selected) {
                pos = i;
            }
        }
        this.notifyDataSetChanged();
        return pos;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        IndustryViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(resolveLayoutRes(), viewGroup, false);
            holder = new IndustryViewHolder();
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.indicator = convertView.findViewById(R.id.select_indicator);
            convertView.setTag(holder);
        } else {
            holder = (IndustryViewHolder) convertView.getTag();
        }
        holder.title.setText(items.get(i).getValueDescription());
        boolean selected = items.get(i).isSelected();
        // Each branch sets both the selected and the unselected look, so a recycled row never
        // keeps the previous item's state; item types other than 0 and 1 get no selection styling.
        switch (itemType) {
            case 1: {
                // Job
                int color = convertView.getResources().getColor(selected ? R.color.list_item_press_color : R.color.text_color_common_dark);
                holder.indicator.setVisibility(selected ? View.VISIBLE : View.GONE);
                holder.title.setTextColor(color);
                break;
            }
            case 0: {
                int color = convertView.getResources().getColor(selected ? R.color.bg_color_common : R.color.bg_color_white);
                convertView.setBackgroundColor(color);
                break;
            }
        }

        return convertView;
    }

    static class IndustryViewHolder {
        TextView title;
        View indicator;
    }
}
