/*
 * Looks up the five UserInfoActivity text views by id into its fields and clears them on unbind,
 * searching the decor view when no root is given.
 */
package im.fenqi.qumanfen.ui.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class UserInfoActivity_ViewBinding implements Unbinder {
  private UserInfoActivity activity;

  public UserInfoActivity_ViewBinding(UserInfoActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if its id is missing from source or the view is not a TextView, and the
   * message names the field.
   */
  public UserInfoActivity_ViewBinding(UserInfoActivity activity, View source) {
    this.activity = activity;
    activity.mTvName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'mTvName'", TextView.class);
    activity.mTvIdCard = Utils.findRequiredViewAsType(source, R.id.text_idcard, "field 'mTvIdCard'", TextView.class);
    activity.mTvMobile = Utils.findRequiredViewAsType(source, R.id.text_mobile, "field 'mTvMobile'", TextView.class);
    activity.mTvBankCard = Utils.findRequiredViewAsType(source, R.id.text_bankcard, "field 'mTvBankCard'", TextView.class);
    activity.mTvPwd = Utils.findRequiredViewAsType(source, R.id.text_pwd, "field 'mTvPwd'", TextView.class);
  }

  @Override
  public void unbind() {
    UserInfoActivity activity = this.activity;
    // Nulling the stored activity first makes a repeated unbind fail at once instead of clearing
    // the fields again.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    activity.mTvName = null;
    activity.mTvIdCard = null;
    activity.mTvMobile = null;
    activity.mTvBankCard = null;
    activity.mTvPwd = null;
  }
}
