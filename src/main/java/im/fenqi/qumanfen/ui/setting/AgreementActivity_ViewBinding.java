/*
 * Fills and clears AgreementActivity's two TextView fields, searching the window's decor view
 * unless another root view is passed in.
 */
package im.fenqi.qumanfen.ui.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class AgreementActivity_ViewBinding implements Unbinder {
  private AgreementActivity activity;

  public AgreementActivity_ViewBinding(AgreementActivity activity) {
    // The decor view holds the whole window tree, so this form finds the views only after the
    // content view has been set.
    this(activity, activity.getWindow().getDecorView());
  }

  public AgreementActivity_ViewBinding(AgreementActivity activity, View source) {
    this.activity = activity;
    activity.mTvUserAgreement = Utils.findRequiredViewAsType(source, R.id.text_user_agreement, "field 'mTvUserAgreement'", TextView.class);
    activity.mTextPrivacyAgreement = Utils.findRequiredViewAsType(source, R.id.text_privacy_agreement, "field 'mTextPrivacyAgreement'", TextView.class);
  }

  @Override
  public void unbind() {
    AgreementActivity activity = this.activity;
    // A second unbind throws, because the first one has already nulled the stored activity.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    activity.mTvUserAgreement = null;
    activity.mTextPrivacyAgreement = null;
  }
}
