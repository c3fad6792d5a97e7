/*
 * Renders a user-level card as one item type in a multitype RecyclerView list. The bind step draws
 * the level on the avatar progress view, loads the avatar, fills the level and
 * remaining-experience texts, and sizes the experience bar. All of these come from the current
 * level's experience floor and ceiling. Tapping the card reports a click and, when the context is
 * an Activity, opens VipActivity with a shared-element transition of the avatar and the whole
 * card.
 */
package im.fenqi.qumanfen.ui.cash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.VipActivity;
import im.fenqi.qumanfen.model.UserLevelInfo;
import im.fenqi.qumanfen.server.UbtReporter;
import im.fenqi.qumanfen.view.AvatarProgressView;

import me.drakeet.multitype.ItemViewBinder;

public class UserLevelViewBinder extends ItemViewBinder<UserLevelInfo, UserLevelViewBinder.ViewHolder> {

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.layout_user_level, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, UserLevelInfo info) {
        final Context context = holder.itemView.getContext();
        if (context == null) {
            return;
        }

        // Experience is made relative to the current level's floor. For example, with floor 100,
        // ceiling 300 and current 180, expToNextLevel is 200 and expInCurrentLevel is 80. The text
        // then shows 120 still needed, and the bar gets max 200 and progress 80.
        final int expToNextLevel = info.getCurrentLevelExpCeiling() - info.getCurrentLevelExpFloor();
        final int expInCurrentLevel = info.getCurrentExp() - info.getCurrentLevelExpFloor();
        final int currentLevel = info.getCurrentLevel();

        //设置等级
        holder.mAvatarPv.setProgress(currentLevel);
        //设置头像
        String avatarUrl = info.getAvatarUrl();
        // A null or empty URL falls back to the bundled avatar, decoded synchronously.
        if (!TextUtils.isEmpty(avatarUrl)) {
            // A custom target is needed because the avatar goes to AvatarProgressView.setAvatar
            // rather than into an ImageView. The failed and cleared callbacks do nothing, so the
            // view keeps whatever avatar it already had.
            Glide.with(holder.itemView)
                .asBitmap()
                .load(avatarUrl)
                .into(new CustomViewTarget<AvatarProgressView, Bitmap>(holder.mAvatarPv) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        getView().setAvatar(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {

                    }
                });
        } else {
            holder.mAvatarPv.setAvatar(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_avatar));
        }

        //设置title文本
        holder.mTvLevel.setText(context.getString(R.string.user_level, currentLevel,
            info.getTitle()));
        //设置经验值文本
        holder.mTvLevelValue.setText(context.getString(R.string.user_level_value,
            expToNextLevel - expInCurrentLevel));
        //设置经验条
        holder.mPbLevel.setMax(expToNextLevel);
        holder.mPbLevel.setProgress(expInCurrentLevel);
        //设置点击事件
        holder.itemView.setOnClickListener(view -> onClickVipLevelPage(context, holder, info, view));
    }

    /**
     * The click is always reported, but the VIP page opens only from an Activity context, because
     * the scene transition needs an Activity. From any other context, nothing is started.
     */
    private static void onClickVipLevelPage(Context context, ViewHolder holder, UserLevelInfo info, View view) {
        UbtReporter.getInstance().onClickEvent("我的等级");
        if (context instanceof Activity) {
            // Shared elements are matched by these transition-name strings, which pair the avatar
            // and the card root with their counterparts in the started activity.
            Pair<View, String> avatarPair = Pair.create(holder.mAvatarPv, context.getString(R.string.vip_level_avatar));
            Pair<View, String> rootPair = Pair.create(holder.itemView, context.getString(R.string.vip_level_root));

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                avatarPair, rootPair);
            context.startActivity(VipActivity.getNewIntent(info), options.toBundle());
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar_pv)
        AvatarProgressView mAvatarPv;
        @BindView(R.id.tv_level)
        TextView mTvLevel;
        @BindView(R.id.tv_level_value)
        TextView mTvLevelValue;
        @BindView(R.id.pb_level)
        ProgressBar mPbLevel;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
