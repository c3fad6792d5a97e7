/*
 * Shows a VIP level's rewards in a RecyclerView on top of SpanAwareAdapter, each item being a logo
 * loaded through Glide and the reward's name. onCreateHolder inflates rows with an inflater made
 * from the constructor's context, and bindItem fills the RewardViewHolder's icon and title for
 * each reward.
 */
package im.fenqi.qumanfen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.VipLevelInfo;

import java.util.List;

public class RewardAdapter extends SpanAwareAdapter<VipLevelInfo.Reward> {

    private LayoutInflater inflater;

    public RewardAdapter(Context context, ViewGroup parent, List<VipLevelInfo.Reward> rewards) {
        super(rewards, parent);
        initInflater(context, rewards);
    }

    private void initInflater(Context context, List<VipLevelInfo.Reward> rewards) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, VipLevelInfo.Reward data, int lp) {
        RewardViewHolder holder = (RewardViewHolder) viewHolder;
        holder.title.setText(data.getName());
        // Glide loads the logo asynchronously into the icon, so the image may appear after the row
        // is already shown.
        Glide.with(holder.itemView.getContext()).load(data.getLogoUrl()).into(holder.icon);
        holder.itemView.setOnClickListener((v) -> onRewardClick(v));
    }

    private static void onRewardClick(View v) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new RewardViewHolder(inflater.inflate(R.layout.layout_level_rewards_list_item, parent, false));
    }

    /**
     * Left empty, so header and footer views passed to this adapter are not added.
     */
    @Override
    protected void addHeaderView(View header) {

    }

    @Override
    protected void addFooterView(View footer) {

    }

    /**
     * Finds the icon and the title once per inflated row, so binding does not search the view tree
     * again.
     */
    private class RewardViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public RewardViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_reward);
            title = itemView.findViewById(R.id.tv_reward);
        }
    }
}
