/*
 * An immutable pair of place and flag, so one event can go to many subscribers without any of them
 * changing it.
 */
package im.fenqi.qumanfen.event;

/**
 * Shows or hides the red dot at one place: a tab title such as "我的", or "msg" for the message
 * button of the my page.
 */
public class RedDotEvent {

    private final String place;
    private final boolean show;

    public RedDotEvent(String place, boolean show) {
        this.place = place;
        this.show = show;
    }

    public String getPlace() {
        return place;
    }

    public boolean isShow() {
        return show;
    }
}
