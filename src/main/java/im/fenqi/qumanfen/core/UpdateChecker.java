/*
 * Contract for checking for a newer app build and whether updating is mandatory.
 */
package im.fenqi.qumanfen.core;

public interface UpdateChecker {
    void cancelCheck();

    String getNewAppUri();

    boolean isCheckingNewApp();

    void checkNewApp(UpdateChecker2 callback);

    boolean appForceUpdate();

}
