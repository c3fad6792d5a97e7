/*
 * Lists a fixed array of label strings in a RecyclerView, one text row per label. The array is
 * stored as given, so the item count follows its length. Each row's holder looks up tv_title once
 * when it is created and only sets the text on bind.
 */
package im.fenqi.qumanfen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.fenqi.qumanfen.R;

public class LevelDialogAdapter extends RecyclerView.Adapter<LevelDialogAdapter.LevelItemViewHolder> {

    private String[] labels;

    /**
     * The array must not be null, because getItemCount reads its length.
     */
    public LevelDialogAdapter(String[] labels) {
        this.labels = labels;
    }

    @Override
    public LevelItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LevelItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_level_up_dialog_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LevelItemViewHolder holder, int position) {
        String label = labels[position];
        holder.title.setText(label);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    class LevelItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        LevelItemViewHolder(View convertView) {
            super(convertView);
            title = convertView.findViewById(R.id.tv_title);
        }
    }

}
