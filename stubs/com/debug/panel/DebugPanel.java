// Stand-in for a debug panel opened by shaking the device (not rebuilt): the app only switches the
// shake trigger off, which this records.
package com.debug.panel;

public class DebugPanel {

    private static final DebugPanel INSTANCE = new DebugPanel();

    private boolean shakeSwitchEnabled = true;

    private DebugPanel() {
    }

    public static DebugPanel get() {
        return INSTANCE;
    }

    public void disableShakeSwitch() {
        shakeSwitchEnabled = false;
    }
}
