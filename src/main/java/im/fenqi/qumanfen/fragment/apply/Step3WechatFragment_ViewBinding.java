/*
 * Connects Step3WechatFragment's annotated view fields to the views of its inflated layout and
 * later clears them. The constructor looks up each id with findRequiredViewAsType, which throws if
 * a view is missing or has another type, and writes it straight into the fragment's
 * package-visible fields. unbind nulls every field and drops the target, so no views are held
 * after the view is destroyed.
 */
package im.fenqi.qumanfen.fragment.apply;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class Step3WechatFragment_ViewBinding implements Unbinder {
  private Step3WechatFragment target;

  public Step3WechatFragment_ViewBinding(Step3WechatFragment target, View source) {
    this.target = target;

    target.mBtnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'mBtnOk'", Button.class);
    target.mRlReqWxcode = Utils.findRequiredViewAsType(source, R.id.rl_req_wxcode, "field 'mRlReqWxcode'", LinearLayout.class);
    target.mIvPortrait = Utils.findRequiredViewAsType(source, R.id.iv_portrait, "field 'mIvPortrait'", ImageView.class);
    target.mTvAlias = Utils.findRequiredViewAsType(source, R.id.tv_alias, "field 'mTvAlias'", TextView.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancel'", Button.class);
    target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
    target.mRlUploadWxinfo = Utils.findRequiredViewAsType(source, R.id.rl_upload_wxinfo, "field 'mRlUploadWxinfo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    Step3WechatFragment target = this.target;
    // The target field doubles as the bound flag, so a second unbind throws instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnOk = null;
    target.mRlReqWxcode = null;
    target.mIvPortrait = null;
    target.mTvAlias = null;
    target.mBtnCancel = null;
    target.mBtnConfirm = null;
    target.mRlUploadWxinfo = null;
  }
}
