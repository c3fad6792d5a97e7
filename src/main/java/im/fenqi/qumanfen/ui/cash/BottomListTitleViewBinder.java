/*
 * Shows a plain String item in a multitype RecyclerView list as a title row. The layout is
 * inflated without being attached to the parent, the holder binds its text view through
 * ButterKnife, and each bind writes the string into that view. Creating and binding both go
 * through protected methods, so a subclass can change either step.
 */
package im.fenqi.qumanfen.ui.cash;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import im.fenqi.qumanfen.R;

import me.drakeet.multitype.ItemViewBinder;

public class BottomListTitleViewBinder extends ItemViewBinder<String, BottomListTitleViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View root = inflater.inflate(R.layout.layout_jd_entry_list_title, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull String title) {
        bindTitle(holder, title);
    }

    protected void bindTitle(@NonNull ViewHolder holder, @NonNull String title) {
        holder.mTvTitle.setText(title);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_recommend)
        TextView mTvTitle;

        @SuppressWarnings("WeakerAccess")
        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
