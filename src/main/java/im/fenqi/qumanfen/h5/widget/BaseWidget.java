/*
 * Maps widget-facing names onto AbstractWidget. The callback id is the stored callback name and
 * setAction stores it. callJs runs a callback, finish releases the widget and reportError shows a
 * toast.
 */
package im.fenqi.qumanfen.h5.widget;

import im.fenqi.qumanfen.h5.JsBridge;

/**
 * The same widget base as AbstractWidget under the names its widgets use: the page's callback is
 * the "action", the answer goes out through callJs and finish() lets the bridge go.
 */
public abstract class BaseWidget extends AbstractWidget {

    /**
     * Public, so that JsBridgeHelper.restoreState can rebuild a saved widget by reflection.
     */
    public BaseWidget(JsBridge jsBridge) {
        super(jsBridge);
    }

    protected String getCallbackId() {
        return getCallbackName();
    }

    protected void setAction(String action) {
        setCallbackName(action);
    }

    /**
     * The callback id is passed in, so this can reach a callback other than the one setAction
     * stored.
     */
    protected void callJs(String callbackId, String data) {
        executeJs(callbackId, data);
    }

    protected void finish() {
        release();
    }

    protected void reportError(String error) {
        showToast(error);
    }
}
