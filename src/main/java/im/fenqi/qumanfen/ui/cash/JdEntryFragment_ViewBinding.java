/*
 * Connects JdEntryFragment's view fields to the views in its inflated layout. The constructor
 * finds each view by id, checks its type and stores it in the matching field, and unbind clears
 * them. Every lookup is required, so a layout missing one of these ids fails at bind time rather
 * than leaving a null field.
 */
package im.fenqi.qumanfen.ui.cash;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import im.fenqi.qumanfen.R;

public class JdEntryFragment_ViewBinding implements Unbinder {
    private JdEntryFragment target;

    @UiThread
    public JdEntryFragment_ViewBinding(JdEntryFragment target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mSwipeRefreshLayout =
                Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mSwipeRefreshLayout'", SmartRefreshLayout.class);
        target.mVsFullFailure = Utils.findRequiredViewAsType(source, R.id.vs_full_failure, "field 'mVsFullFailure'", ViewStub.class);
        target.mVsRecommendAnother =
                Utils.findRequiredViewAsType(source, R.id.vs_recommend_another, "field 'mVsRecommendAnother'", ViewStub.class);
        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        JdEntryFragment target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, any use of these fields by the fragment sees null.
        target.mToolbar = null;
        target.mTitle = null;
        target.mSwipeRefreshLayout = null;
        target.mVsFullFailure = null;
        target.mVsRecommendAnother = null;
        target.mRv = null;
    }
}
