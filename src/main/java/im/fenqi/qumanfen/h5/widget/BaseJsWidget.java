/*
 * Adds two method names over AbstractWidget: fail shows the error as a toast, and callback runs
 * the named page callback with the given data.
 */
package im.fenqi.qumanfen.h5.widget;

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

    protected void callback(String action, String data) {
        executeJs(action, data);
    }
}
