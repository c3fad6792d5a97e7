/*
 * Binds ShowAgreementActivity's WebView and ProgressBar fields to the views with ids webview and
 * pb, under a root view that defaults to the window's decor view. Binding fails if either view is
 * absent. unbind nulls both fields and the stored target, so a second call throws
 * IllegalStateException.
 */
package im.fenqi.qumanfen.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class ShowAgreementActivity_ViewBinding implements Unbinder {
  private ShowAgreementActivity target;

  @UiThread
  public ShowAgreementActivity_ViewBinding(ShowAgreementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowAgreementActivity_ViewBinding(ShowAgreementActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.mPb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'mPb'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowAgreementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.mPb = null;
  }
}
