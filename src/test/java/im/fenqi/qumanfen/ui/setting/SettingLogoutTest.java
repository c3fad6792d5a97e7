/*
 * Logs out through the settings screen and checks the confirm dialog, the local session and the
 * backend's view of the user. quitDialog clicks the logout button and returns the DialogFragment
 * shown under the tag quit, so each call raises a fresh dialog. The @After step runs even when an
 * assertion fails midway, so the next test still starts logged out.
 */
package im.fenqi.qumanfen.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingLogoutTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    @After
    public void endLoggedOut() {
        SessionSteps.loggedOut();
    }

    private static DialogFragment quitDialog(SettingActivity settings) {
        settings.findViewById(R.id.btn_logout).performClick();
        // The idle comes before the tag lookup so the dialog is in place when it is read.
        AppDriver.idle(300);
        return (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("quit");
    }

    // logging out from Settings asks first; cancel keeps the session, confirm wipes the account and opens login
    @Test
    public void logoutFromSettingsAsksThenWipesTheAccountAndOpensLogin() throws Exception {
        User user = SessionSteps.logIn("13700137002");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        DialogFragment dialog = quitDialog(settings);
        assertTrue(AppDriver.texts(dialog.getDialog().getWindow().getDecorView()).contains("您确定要退出？"));
        dialog.getDialog().findViewById(R.id.btn_cancel).performClick();
        AppDriver.idle(300);
        // Cancel must leave both the session and the settings screen untouched.
        assertTrue(AccountManager.isLogin());
        assertFalse(settings.isFinishing());

        AppDriver.idle(300);
        quitDialog(settings).getDialog().findViewById(R.id.btn_yes).performClick();
        AppDriver.idle(300);

        assertFalse(AccountManager.isLogin());
        assertNull(AccountManager.getUser().getAccessToken());
        // Logging out also changes the user's status on the backend; afterwards the test expects
        // 5.
        assertEquals(5, QumanfenApi.getUserStatus(user.getId()).blockingFirst().getStatus());
        // follow gives the activity that settings started, which must be the login screen, and
        // settings itself must be finishing.
        Activity next = AppDriver.follow(settings).get();
        assertEquals(LoginActivity.class, next.getClass());
        assertTrue(settings.isFinishing());
    }
}
