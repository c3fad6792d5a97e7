/*
 * Wires LoginActivity's seven view fields and its onViewClicked handler to the inflated layout,
 * and undoes that wiring on unbind. The one-argument constructor binds against the window's decor
 * view, so it has to run after setContentView. The two click views are kept in fields so unbind
 * can detach their listeners.
 */
package im.fenqi.qumanfen.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View userAgreementView;

  private View privacyPolicyView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredViewAsType and findRequiredView fail at once if an id is missing or has the wrong
   * type, naming the field or method in the message.
   */
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.mEditAccount = Utils.findRequiredViewAsType(source, R.id.edit_account, "field 'mEditAccount'", EditText.class);
    target.mEditVc = Utils.findRequiredViewAsType(source, R.id.edit_vc, "field 'mEditVc'", EditText.class);
    target.mGetVc = Utils.findRequiredViewAsType(source, R.id.text_getvc, "field 'mGetVc'", TextView.class);
    target.mPbVc = Utils.findRequiredViewAsType(source, R.id.pb_vc, "field 'mPbVc'", ProgressBar.class);
    target.mCountDown = Utils.findRequiredViewAsType(source, R.id.text_count_down, "field 'mCountDown'", TextView.class);
    target.mBtnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'mCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tv_user_agreement, "method 'onViewClicked'");
    userAgreementView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap opens only one
    // page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy_policy, "method 'onViewClicked'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw IllegalStateException; afterwards the
    // activity's view fields are null and must not be used.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditAccount = null;
    target.mEditVc = null;
    target.mGetVc = null;
    target.mPbVc = null;
    target.mCountDown = null;
    target.mBtnLogin = null;
    target.mCheckBox = null;

    userAgreementView.setOnClickListener(null);
    userAgreementView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
  }
}
