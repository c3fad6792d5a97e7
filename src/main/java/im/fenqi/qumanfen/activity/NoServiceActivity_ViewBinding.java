/*
 * ButterKnife binding that finds the tips TextView in the given root and assigns it to
 * NoServiceActivity.mTips; unbind clears the field, and a second unbind throws.
 */
package im.fenqi.qumanfen.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class NoServiceActivity_ViewBinding implements Unbinder {
  private NoServiceActivity target;

  /**
   * Uses the window's decor view as the search root.
   */
  public NoServiceActivity_ViewBinding(NoServiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NoServiceActivity_ViewBinding(NoServiceActivity target, View source) {
    this.target = target;

    target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
  }

  @Override
  public void unbind() {
    // Clearing target first makes a repeated unbind hit the IllegalStateException above.
    NoServiceActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTips = null;
  }
}
