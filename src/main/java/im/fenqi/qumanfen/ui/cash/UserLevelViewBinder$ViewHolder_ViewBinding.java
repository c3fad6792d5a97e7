/*
 * Fills UserLevelViewBinder.ViewHolder's four view fields from the card layout by id and type, and
 * nulls them again on unbind. A second unbind throws IllegalStateException because target is
 * already null.
 */
package im.fenqi.qumanfen.ui.cash;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.view.AvatarProgressView;

public class UserLevelViewBinder$ViewHolder_ViewBinding implements Unbinder {
  private UserLevelViewBinder.ViewHolder target;

  public UserLevelViewBinder$ViewHolder_ViewBinding(UserLevelViewBinder.ViewHolder target,
      View source) {
    this.target = target;

    // If an id is missing or has the wrong view type, the lookup fails and the message names the
    // field. avatar_pv must be an AvatarProgressView and pb_level a ProgressBar.
    target.mAvatarPv = Utils.findRequiredViewAsType(source, R.id.avatar_pv, "field 'mAvatarPv'", AvatarProgressView.class);
    target.mTvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'mTvLevel'", TextView.class);
    target.mTvLevelValue = Utils.findRequiredViewAsType(source, R.id.tv_level_value, "field 'mTvLevelValue'", TextView.class);
    target.mPbLevel = Utils.findRequiredViewAsType(source, R.id.pb_level, "field 'mPbLevel'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    UserLevelViewBinder.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what lets a repeated unbind be detected.
    this.target = null;

    target.mAvatarPv = null;
    target.mTvLevel = null;
    target.mTvLevelValue = null;
    target.mPbLevel = null;
  }
}
