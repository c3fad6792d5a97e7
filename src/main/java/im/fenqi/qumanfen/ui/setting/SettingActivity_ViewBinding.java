/*
 * Looks up the six SettingActivity views by id, stores each in its field, and nulls them again on
 * unbind; the one-argument constructor searches the activity's decor view.
 */
package im.fenqi.qumanfen.ui.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity activity;

  public SettingActivity_ViewBinding(SettingActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(SettingActivity activity, View source) {
    this.activity = activity;
    activity.mTvUserInfo = Utils.findRequiredViewAsType(source, R.id.text_user_info, "field 'mTvUserInfo'", TextView.class);
    activity.mTvUserAgreement = Utils.findRequiredViewAsType(source, R.id.text_user_agreement, "field 'mTvUserAgreement'", TextView.class);
    activity.mTvAboutUs = Utils.findRequiredViewAsType(source, R.id.text_about_us, "field 'mTvAboutUs'", TextView.class);
    activity.mTvRateUs = Utils.findRequiredViewAsType(source, R.id.text_rate_us, "field 'mTvRateUs'", TextView.class);
    // The logout control is requested as a TextView, so the btn_logout element must be a TextView
    // or a subclass such as Button, or this lookup throws.
    activity.mBtnLogout = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'mBtnLogout'", TextView.class);
    activity.mTvVersion = Utils.findRequiredViewAsType(source, R.id.text_version, "field 'mTvVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingActivity activity = this.activity;
    // The stored activity is nulled before the fields, so calling unbind twice throws instead of
    // repeating the clear.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    // From here on, any code in SettingActivity that reads these fields gets null.
    activity.mTvUserInfo = null;
    activity.mTvUserAgreement = null;
    activity.mTvAboutUs = null;
    activity.mTvRateUs = null;
    activity.mBtnLogout = null;
    activity.mTvVersion = null;
  }
}
