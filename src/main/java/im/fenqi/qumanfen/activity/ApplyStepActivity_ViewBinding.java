/*
 * Looks up the indicator and container views by id in a view tree and assigns them to the
 * activity's fields; unbind sets both fields back to null.
 */
package im.fenqi.qumanfen.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.view.StepIndicatorView;

public class ApplyStepActivity_ViewBinding implements Unbinder {
  private ApplyStepActivity target;

  @UiThread
  public ApplyStepActivity_ViewBinding(ApplyStepActivity target) {
    // Uses the window's decor view as the root to search for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ApplyStepActivity_ViewBinding(ApplyStepActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception if the id is missing or the view is not of
    // the given type.
    target.mIndicatorView = Utils.findRequiredViewAsType(source, R.id.indicatorView, "field 'mIndicatorView'", StepIndicatorView.class);
    target.mFlContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'mFlContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApplyStepActivity target = this.target;
    // A second unbind call throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndicatorView = null;
    target.mFlContainer = null;
  }
}
