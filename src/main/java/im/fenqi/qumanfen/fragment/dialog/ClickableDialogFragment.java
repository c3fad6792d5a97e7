/*
 * Base dialog that forwards a click to an optional OnGlobalClickListener, tagged with the concrete
 * class's simple name and a null message. The listener is cleared on every pause, so callers must
 * set it again after each pause to keep receiving clicks.
 */
package im.fenqi.qumanfen.fragment.dialog;

import android.view.View;

public class ClickableDialogFragment extends BaseDialogFragment {
    private OnGlobalClickListener globalClickListener;

    public ClickableDialogFragment() {
    }

    public void setGlobalClickListener(OnGlobalClickListener globalClickListener) {
        this.globalClickListener = globalClickListener;
    }

    public OnGlobalClickListener getGlobalClickListener() {
        return globalClickListener;
    }

    public void onGlobalClick(View view) {
        OnGlobalClickListener listener = getGlobalClickListener();
        if (listener != null) {
            // getSimpleName gives the runtime subclass, for example "ChooseDialogFragment".
            listener.onClick(this.getClass().getSimpleName(), null, view);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setGlobalClickListener(null);
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
