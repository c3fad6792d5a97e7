/*
 * Session steps shared by the tests in this JVM. logIn drives the same API calls as the login
 * screen and hands the user to AccountManager. loggedOut, keepConsent and restart reset or keep
 * the state that AccountManager, PrefsManager and QumanfenApi hold between tests. restart drops
 * the in-memory state before it runs Application.onCreate again.
 */
package im.fenqi.qumanfen;

import java.lang.reflect.Field;

import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.core.OnlineConfigManager;
import im.fenqi.qumanfen.model.LoginResp;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.model.User;

/** Session steps for the tests: log in as LoginActivity does, start logged out, keep the privacy consent, restart. */
public final class SessionSteps {

    private SessionSteps() {
    }

    /** Logs the mobile in through the app's own calls (code, authentication, AccountManager.login), as LoginActivity does. */
    public static User logIn(String mobile) {
        // Makes sure the backend is running before the first request goes out.
        AppDriver.backend();
        // The code is requested first, so the backend has one to return from codeFor on the next
        // line.
        QumanfenApi.getValidationCode(mobile, "", "").blockingFirst();
        Result<LoginResp> result = QumanfenApi.authentication(mobile, AppDriver.backend().codeFor(mobile)).blockingFirst();
        LoginResp resp = result.getData();
        User user = new User();
        user.setId(resp.getUserId());
        user.setAccessToken(resp.getToken());
        user.setMobile(resp.getMobile());
        user.setUserTag(resp.getUserTag());
        // When AccountManager refuses the user, the backend's message is put into the failure.
        if (!AccountManager.login(user)) {
            throw new AssertionError("login refused: " + result.getMsg());
        }
        return user;
    }

    /** Starts logged out, whatever an earlier test in this JVM left behind. */
    public static void loggedOut() {
        // Logs out only when someone is logged in, so a fresh JVM is left untouched.
        if (AccountManager.isLogin()) {
            AccountManager.logout();
        }
    }

    /**
     * Leaves the privacy version the online config names accepted, as on a device whose user has
     * consented: once a splash has read the config, later tests in this JVM open MainActivity on
     * its tabs again.
     */
    public static void keepConsent() {
        String key = OnlineConfigManager.get().getPrivacyKey();
        // A null key means the config has not been read yet, and nothing is stored.
        if (key != null) {
            PrefsManager.getInstance().setValue(PrefsManager.class, key, true, 1);
        }
    }

    /**
     * A process restart: what lives in memory only (the cached user, the request headers) is lost,
     * the saved user stays, and the Application is created again.
     */
    public static void restart() throws Exception {
        // Clears the static cachedUser reflectively, so the user has to be read again from what
        // was saved.
        Field cached = AccountManager.class.getDeclaredField("cachedUser");
        cached.setAccessible(true);
        cached.set(null, null);
        // The access-token header is removed before onCreate runs again, so any header it sets
        // comes from the saved user.
        QumanfenApi.removeHeader("access-token");
        App.getApp().onCreate();
    }
}
