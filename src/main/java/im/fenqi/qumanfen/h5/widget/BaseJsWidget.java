package im.fenqi.qumanfen.h5.widget;

import im.fenqi.qumanfen.fragment.BasePageFragment;
import im.fenqi.qumanfen.h5.JsBridge;

/**
 * The same widget base as AbstractWidget under the names WxPayJsHandler uses.
 */
public abstract class BaseJsWidget extends AbstractWidget {

    public BaseJsWidget(JsBridge jsBridge) {
        super(jsBridge);
    }

    protected void fail(String error) {
        showToast(error);
    }

    /**
     * The page that hosts the bridge (its context starts the SDK calls); null once it is gone.
     */
    protected BasePageFragment getBridge() {
        return getFragment2();
    }

    protected void callback(String action, String data) {
        executeJs2(action, data);
    }
}
