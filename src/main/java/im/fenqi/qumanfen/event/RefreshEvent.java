/*
 * Carries one flag telling receivers whether to refresh, fixed at construction.
 */
package im.fenqi.qumanfen.event;

public class RefreshEvent {

    private final boolean refresh;

    public RefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
