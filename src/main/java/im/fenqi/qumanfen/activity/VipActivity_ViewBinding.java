/*
 * Connects VipActivity's annotated view fields to views in its layout, and releases them again.
 * The one-argument constructor searches the window's decor view. Each lookup needs a view of the
 * listed type, and unbind sets every field to null once.
 */
package im.fenqi.qumanfen.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.view.AvatarProgressView;
import im.fenqi.qumanfen.view.UserLevelIndicatorView;

public class VipActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null after that marks the bindings as cleared.
     */
    private VipActivity target;

    public VipActivity_ViewBinding(VipActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public VipActivity_ViewBinding(VipActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field when the id is missing or the view
        // has another type, so the layout must contain all six views.
        target.mUserLevelIndicator = Utils.findRequiredViewAsType(source, R.id.user_level_indicator, "field 'mUserLevelIndicator'", UserLevelIndicatorView.class);
        target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager.class);
        target.mAvatarPv = Utils.findRequiredViewAsType(source, R.id.avatar_pv, "field 'mAvatarPv'", AvatarProgressView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
        target.mTvExpMutiplier = Utils.findRequiredViewAsType(source, R.id.tv_exp_multiplier, "field 'mTvExpMutiplier'", TextView.class);
        target.mTvLevelValue = Utils.findRequiredViewAsType(source, R.id.tv_level_value, "field 'mTvLevelValue'", TextView.class);
    }

    @Override
    public void unbind() {
        VipActivity target = this.target;
        // A second call to unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserLevelIndicator = null;
        target.mViewpager = null;
        target.mAvatarPv = null;
        target.mTvName = null;
        target.mTvExpMutiplier = null;
        target.mTvLevelValue = null;
    }
}
