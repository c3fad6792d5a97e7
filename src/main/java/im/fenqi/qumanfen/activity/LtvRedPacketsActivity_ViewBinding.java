/*
 * Finds the ListView by R.id.lv and the empty-state view by R.id.layout_empty, assigning both to
 * the activity's fields; unbind nulls both again. Each lookup is required, and the second is not
 * cast to a specific type.
 */
package im.fenqi.qumanfen.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class LtvRedPacketsActivity_ViewBinding implements Unbinder {
  private LtvRedPacketsActivity target;

  public LtvRedPacketsActivity_ViewBinding(LtvRedPacketsActivity target) {
    // With no root view given, the lookup searches the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LtvRedPacketsActivity_ViewBinding(LtvRedPacketsActivity target, View source) {
    this.target = target;

    target.mLv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'mLv'", ListView.class);
    target.mLayoutEmpty = Utils.findRequiredView(source, R.id.layout_empty, "field 'mLayoutEmpty'");
  }

  @Override
  public void unbind() {
    LtvRedPacketsActivity target = this.target;
    // Nulling target here makes unbind work only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLv = null;
    target.mLayoutEmpty = null;
  }
}
