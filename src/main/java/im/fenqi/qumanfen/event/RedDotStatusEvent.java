package im.fenqi.qumanfen.event;

/**
 * Tells that the red dot states have changed.
 */
public class RedDotStatusEvent {
}
