/*
 * Binds the card holder's title, amount, amount caption, description container and start button to
 * their views by id. Each lookup throws if its view is missing or has a different type. unbind
 * nulls all five fields and throws IllegalStateException if it is called a second time, because
 * this.holder is cleared on the first call.
 */
package im.fenqi.qumanfen.ui.cash;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class HomeCardViewBinder$ViewHolder_ViewBinding implements Unbinder {
  private HomeCardViewBinder.ViewHolder holder;

  @UiThread
  public HomeCardViewBinder$ViewHolder_ViewBinding(HomeCardViewBinder.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    holder.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", TextView.class);
    holder.mTvAmountDesc = Utils.findRequiredViewAsType(source, R.id.tv_amount_desc, "field 'mTvAmountDesc'", TextView.class);
    holder.mLlDesc = Utils.findRequiredViewAsType(source, R.id.ll_desc, "field 'mLlDesc'", LinearLayout.class);
    holder.mTvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'mTvStart'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeCardViewBinder.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.mTvTitle = null;
    holder.mTvAmount = null;
    holder.mTvAmountDesc = null;
    holder.mLlDesc = null;
    holder.mTvStart = null;
  }
}
