/*
 * Broadcasts a red-dot status change over the app's event bus.
 */
package im.fenqi.qumanfen.util;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.event.RedDotStatusEvent;

public class RedDotUtils {

    /**
     * Tells the subscribers of the bus that the red-dot status may have changed. Call it on the
     * main thread (the bus is used from there).
     */
    public static void redDotStatusChanged() {
        // The event is built with no arguments, so subscribers must read the current status
        // themselves.
        App.getEventBus().post(new RedDotStatusEvent());
    }
}
