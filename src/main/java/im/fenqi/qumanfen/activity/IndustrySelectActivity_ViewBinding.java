/*
 * Finds the slide list view by R.id.slideLv and assigns it to the activity's mSlideLv field;
 * unbind clears the field again.
 */
package im.fenqi.qumanfen.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.view.SlideListView;

public class IndustrySelectActivity_ViewBinding implements Unbinder {
  private IndustrySelectActivity target;

  public IndustrySelectActivity_ViewBinding(IndustrySelectActivity target) {
    // With no root view given, the lookup searches the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  public IndustrySelectActivity_ViewBinding(IndustrySelectActivity target, View source) {
    this.target = target;

    target.mSlideLv = Utils.findRequiredViewAsType(source, R.id.slideLv, "field 'mSlideLv'", SlideListView.class);
  }

  @Override
  public void unbind() {
    IndustrySelectActivity target = this.target;
    // Nulling target here makes unbind work only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSlideLv = null;
  }
}
