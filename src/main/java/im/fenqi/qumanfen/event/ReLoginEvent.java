/*
 * Carries the LoginArgs for a fresh login, fixed when the event is created.
 */
package im.fenqi.qumanfen.event;

import im.fenqi.module.js.model.LoginArgs;

public class ReLoginEvent {

    private final LoginArgs args;

    public ReLoginEvent(LoginArgs args) {
        this.args = args;
    }

    public LoginArgs getArgs() {
        return args;
    }
}
