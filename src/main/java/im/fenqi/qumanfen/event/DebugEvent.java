/*
 * The type is fixed when the event is made.
 */
package im.fenqi.qumanfen.event;

/**
 * Asks the main screen to open the debug tools.
 */
public class DebugEvent {

    private final int type;

    public DebugEvent(int type) {
        this.type = type;
    }
}
