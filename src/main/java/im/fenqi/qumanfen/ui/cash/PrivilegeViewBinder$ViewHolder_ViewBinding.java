/*
 * Connects the three views of a privilege row to PrivilegeViewBinder.ViewHolder fields by id, and
 * clears them on unbind; calling unbind twice throws.
 */
package im.fenqi.qumanfen.ui.cash;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;

public class PrivilegeViewBinder$ViewHolder_ViewBinding implements Unbinder {
    private PrivilegeViewBinder.ViewHolder target;

    @UiThread
    public PrivilegeViewBinder$ViewHolder_ViewBinding(PrivilegeViewBinder.ViewHolder target, View source) {
        this.target = target;

        // Each lookup is required and type-checked, so a row layout missing one of these ids fails
        // when the holder is built.
        target.mIvIndicator = Utils.findRequiredViewAsType(source, R.id.iv_indicator, "field 'mIvIndicator'", ImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'mTvInfo'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PrivilegeViewBinder.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvIndicator = null;
        target.mTvTitle = null;
        target.mTvInfo = null;
    }
}
