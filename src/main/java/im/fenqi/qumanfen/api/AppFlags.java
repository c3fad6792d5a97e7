/*
 * Holds two mutable global boolean switches, both starting false.
 */
package im.fenqi.qumanfen.api;

public final class AppFlags {
    public static boolean secondaryFlag = false;
    public static boolean enabledFlag = false;
}
