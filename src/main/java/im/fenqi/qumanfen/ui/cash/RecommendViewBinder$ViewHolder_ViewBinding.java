/*
 * Fills RecommendViewBinder.ViewHolder's view fields from an item layout and later clears them.
 * The constructor looks up each field's view by id in source and casts it to the field's type.
 * unbind nulls every field and works only once: a second call finds target null and throws
 * IllegalStateException.
 */
package im.fenqi.qumanfen.ui.cash;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class RecommendViewBinder$ViewHolder_ViewBinding implements Unbinder {
  private RecommendViewBinder.ViewHolder target;

  public RecommendViewBinder$ViewHolder_ViewBinding(RecommendViewBinder.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails, naming the field in its message, if the id is missing or the view has
    // another type. The layout therefore needs all eight ids, with tv_start being a Button.
    target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'mIvLogo'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.mTvLabel1 = Utils.findRequiredViewAsType(source, R.id.tv_label1, "field 'mTvLabel1'", TextView.class);
    target.mTvLabel2 = Utils.findRequiredViewAsType(source, R.id.tv_label2, "field 'mTvLabel2'", TextView.class);
    target.mTvAmountDesc = Utils.findRequiredViewAsType(source, R.id.tv_amount_desc, "field 'mTvAmountDesc'", TextView.class);
    target.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", TextView.class);
    target.mTvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'mTvStart'", Button.class);
  }

  @Override
  public void unbind() {
    RecommendViewBinder.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so any later unbind call hits the check
    // above.
    this.target = null;

    target.mIvLogo = null;
    target.mTvTitle = null;
    target.mTvDesc = null;
    target.mTvLabel1 = null;
    target.mTvLabel2 = null;
    target.mTvAmountDesc = null;
    target.mTvAmount = null;
    target.mTvStart = null;
  }
}
