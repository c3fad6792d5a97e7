/*
 * Base for widgets driven by a JsBridge host. The constructor registers the widget with the host
 * and keeps only a soft reference to it. Helpers forward JS callbacks and activity launches to the
 * host while it is still reachable and drop them otherwise. The JS callback name is kept per
 * widget and carried across saveState and restoreState under "jsCallback".
 */
package im.fenqi.qumanfen.h5.widget;

import android.content.Intent;
import android.os.Bundle;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.fragment.BasePageFragment;
import im.fenqi.qumanfen.h5.FragmentJsBridge;
import im.fenqi.qumanfen.h5.JsBridge;
import im.fenqi.qumanfen.util.ToastUtils;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

abstract class AbstractWidget implements Widget {

    private Reference<JsBridge> hostRef;

    private String callbackName;

    AbstractWidget(JsBridge host) {
        // Registration happens before the reference is stored, and host must be non-null here or
        // the call throws.
        host.addWidget(this);
        // The soft reference lets the host be collected under memory pressure; getHost then
        // returns null and the forwarding helpers do nothing.
        hostRef = new SoftReference<>(host);
    }

    protected String getCallbackName() {
        return callbackName;
    }

    protected void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }

    void executeJs(String action, String data) {
        if (getHost() != null) {
            getHost().executeJs(action, data);
        }
    }

    void startActivityForResult(Intent intent, int requestCode) {
        if (getHost() != null) {
            getHost().startActivityForResult(intent, requestCode);
        }
    }

    void showToast(String content) {
        ToastUtils.show(content);
    }

    /**
     * Handles both a bridge that wraps a fragment and a fragment that is itself the bridge; any
     * other host, or a cleared reference, gives null.
     */
    BasePageFragment getFragment() {
        JsBridge jsBridge = getHost();
        if (jsBridge != null) {
            if (jsBridge instanceof FragmentJsBridge) {
                return ((FragmentJsBridge) jsBridge).getFragment();
            } else if (jsBridge instanceof BasePageFragment) {
                return (BasePageFragment) jsBridge;
            }
        }
        return null;
    }

    JsBridge getHost() {
        return hostRef.get();
    }

    protected void release() {
        AppLogger.d("AbsJsInterfaceWidget", "release Reference..");
        // After clear, getHost returns null for the rest of this widget's life, so it can no
        // longer reach its host.
        hostRef.clear();
    }

    @Override
    public void restoreState(Bundle state) {
        callbackName = state.getString("jsCallback");
    }

    @Override
    public void saveState(Bundle state) {
        state.putString("jsCallback", callbackName);
    }
}
