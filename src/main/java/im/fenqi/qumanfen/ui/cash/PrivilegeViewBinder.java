/*
 * Renders PrivilegeInfo entries in the home list as rows with an icon, a name and a description.
 * The adapter calls onCreateViewHolder to inflate a row and bind its views. It then calls
 * onBindViewHolder for each item to fill in the text, load the logo and set the row's bottom
 * margin.
 */
package im.fenqi.qumanfen.ui.cash;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import im.fenqi.common.utils.DensityUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.PrivilegeInfo;

import me.drakeet.multitype.ItemViewBinder;

public class PrivilegeViewBinder
        extends ItemViewBinder<PrivilegeInfo, PrivilegeViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.jd_entry_tips_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull PrivilegeInfo privilegeInfo) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Only the last item of the whole adapter gets a 10dp bottom margin; with 8 items,
        // position 7 gets it and 0–6 get 0. The else branch matters because recycled holders may
        // still carry the margin from an earlier last row.
        int pos = getPosition(holder);
        if (pos == getAdapter().getItemCount() - 1) {
            layoutParams.bottomMargin = DensityUtils.dp2px(10.0F);
        } else {
            layoutParams.bottomMargin = 0;
        }
        holder.itemView.setLayoutParams(layoutParams);
        holder.mTvTitle.setText(privilegeInfo.getName());
        holder.mTvInfo.setText(privilegeInfo.getDesc());
        // The placeholder icon shows until the logo loads.
        Glide.with(holder.itemView)
                .load(privilegeInfo.getLogoUrl())
                .placeholder(R.mipmap.ic_jd_entry_tips1)
                .into(holder.mIvIndicator);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_indicator)
        ImageView mIvIndicator;
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_info)
        TextView mTvInfo;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
