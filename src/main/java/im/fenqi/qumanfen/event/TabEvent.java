/*
 * The tab id is a public final field, read directly without a getter.
 */
package im.fenqi.qumanfen.event;

/**
 * Switches the main screen to the tab with this id, such as "cash".
 */
public class TabEvent {

    public final String tabId;

    public TabEvent(String tabId) {
        this.tabId = tabId;
    }
}
