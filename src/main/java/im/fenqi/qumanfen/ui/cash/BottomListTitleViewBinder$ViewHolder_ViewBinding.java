/*
 * Binds the title holder's text field to the view with id tv_recommend. The lookup throws if that
 * view is missing or is not a TextView. unbind nulls the field and throws IllegalStateException if
 * it is called a second time.
 */
package im.fenqi.qumanfen.ui.cash;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class BottomListTitleViewBinder$ViewHolder_ViewBinding implements Unbinder {
  private BottomListTitleViewBinder.ViewHolder holder;

  @UiThread
  public BottomListTitleViewBinder$ViewHolder_ViewBinding(BottomListTitleViewBinder.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_recommend, "field 'mTvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomListTitleViewBinder.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.mTvTitle = null;
  }
}
