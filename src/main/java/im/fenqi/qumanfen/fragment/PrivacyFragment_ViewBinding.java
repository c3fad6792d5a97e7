/*
 * Connects PrivacyFragment's seven bound fields to views in its inflated layout and clears them
 * again later. The constructor fetches each required view by id with a type check, so a missing or
 * mismatched view fails at bind time with a message that names the field. unbind nulls every field
 * and the target reference.
 */
package im.fenqi.qumanfen.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class PrivacyFragment_ViewBinding implements Unbinder {
  private PrivacyFragment target;

  @UiThread
  public PrivacyFragment_ViewBinding(PrivacyFragment target, View source) {
    this.target = target;

    target.mBtnYes  = Utils.findRequiredViewAsType(source, R.id.btn_yes, "field 'mBtnYes'", Button.class);
    target.mBtnNo = Utils.findRequiredViewAsType(source, R.id.btn_no, "field 'mBtnNo'", Button.class);
    target.mLayoutMain  = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'mLayoutMain'", LinearLayout.class);
    target.mCheckBoxPrivacy = Utils.findRequiredViewAsType(source, R.id.check_box_privacy, "field 'mCheckBoxPrivacy'", CheckBox.class);
    target.mCheckBoxUser = Utils.findRequiredViewAsType(source, R.id.check_box_user, "field 'mCheckBoxUser'", CheckBox.class);
    target.mTvPrivacyAgreement = Utils.findRequiredViewAsType(source, R.id.tv_privacy_agreement, "field 'mTvPrivacyAgreement'", TextView.class);
    target.mTvUsrAgreement = Utils.findRequiredViewAsType(source, R.id.tv_usr_agreement, "field 'mTvUsrAgreement'", TextView.class);
  }

  @Override
  public void unbind() {
    PrivacyFragment target = this.target;
    // The target is cleared before the fields, so this check makes any repeated unbind throw
    // instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnYes = null;
    target.mBtnNo = null;
    target.mLayoutMain = null;
    target.mCheckBoxPrivacy = null;
    target.mCheckBoxUser = null;
    target.mTvPrivacyAgreement = null;
    target.mTvUsrAgreement = null;
  }
}
