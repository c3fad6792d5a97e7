/*
 * Public mutable fields for one event record, with no accessors or checks. The ACTION_ strings are
 * fixed values, but nothing here limits action to them.
 */
package im.fenqi.qumanfen.model;

public class UbtInfo {
    public static final String ACTION_PV = "pv";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_INPUT = "input";
    public static final String ACTION_SCROLL = "scroll";
    public static final String ACTION_SELECT = "select";
    public static final String ACTION_SLIDE = "slide";

    public String description;
    public String userId;
    public String content;
    public String location;
    public String href;
    public String action;
}
