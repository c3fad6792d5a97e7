/*
 * Immutable: the user is fixed at construction, so every subscriber reads the same value.
 */
package im.fenqi.qumanfen.event;

import im.fenqi.qumanfen.model.User;

/**
 * Posted after login with the signed-in user, and after logout with null.
 */
public class AccountEvent {

    private final User account;

    public AccountEvent(User account) {
        this.account = account;
    }

    public User getAccount() {
        return account;
    }
}
