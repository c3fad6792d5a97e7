/*
 * Binds the five views of a JdCardListAdapter row into its ViewHolder fields and clears them again
 * on unbind. Each findRequiredViewAsType lookup throws an exception that names the field when the
 * id is missing or the view has a different type.
 */
package im.fenqi.qumanfen.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class JdCardListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private JdCardListAdapter.ViewHolder holder;

  public JdCardListAdapter$ViewHolder_ViewBinding(JdCardListAdapter.ViewHolder holder, View source) {
    this.holder = holder;
    holder.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    holder.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", TextView.class);
    holder.mTvAmountDesc = Utils.findRequiredViewAsType(source, R.id.tv_amount_desc, "field 'mTvAmountDesc'", TextView.class);
    holder.mLlDesc = Utils.findRequiredViewAsType(source, R.id.ll_desc, "field 'mLlDesc'", LinearLayout.class);
    holder.mTvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'mTvStart'", Button.class);
  }

  @Override
  public void unbind() {
    JdCardListAdapter.ViewHolder holder = this.holder;
    // A second unbind throws, because the first call sets holder to null before it clears the
    // fields.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.mTvTitle = null;
    holder.mTvAmount = null;
    holder.mTvAmountDesc = null;
    holder.mLlDesc = null;
    holder.mTvStart = null;
  }
}
