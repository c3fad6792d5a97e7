/*
 * Robolectric test for the privacy consent page shown inside MainActivity. The startApp helper
 * runs the real start path (launcher, splash, main) each time, so every call reads the stored
 * consent again. The test clears the consent, refuses it and checks the logout, then agrees and
 * checks that the consent is kept across a new start.
 */
package im.fenqi.qumanfen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.activity.MainActivity;
import im.fenqi.qumanfen.core.OnlineConfigManager;
import im.fenqi.qumanfen.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class PrivacyFragmentTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    @After
    public void endLoggedOut() {
        SessionSteps.loggedOut();
    }

    /** Launcher -> splash (reads the online config) -> MainActivity, for the logged-in user. */
    private static MainActivity startApp() throws Exception {
        Activity splash = AppDriver.launch().get();
        AppDriver.allowPermissions((FragmentActivity) splash);
        // 1700 ms waits past the splash's 1.5 s delay so the main activity has been started.
        AppDriver.idle(1700);
        MainActivity main = (MainActivity) AppDriver.follow(splash).get();
        AppDriver.idle(500);
        return main;
    }

    // the privacy page shows for a version not yet accepted; refusing logs out, both boxes + agree opens the main tabs and is kept
    @Test
    public void privacyConsentRefuseLogsOutAgreeOpensTheTabsAndIsKept() throws Exception {
        SessionSteps.logIn("13700137005");
        // The first start loads the online config, which supplies the privacy key read next.
        startApp();
        String key = OnlineConfigManager.get().getPrivacyKey();
        assertEquals("privacy2", key);
        // A user who has not accepted this version yet (an earlier test in this JVM may have).
        PrefsManager.getInstance().setValue(PrefsManager.class, key, false, 1);

        // A new start is needed for the cleared consent to be read again.
        MainActivity main = startApp();
        assertTrue(main.getCurrentPage() instanceof PrivacyFragment);
        ((PrivacyFragment) main.getCurrentPage()).getView().findViewById(R.id.btn_no).performClick();
        // Refusing ends the session and hands over to the login screen.
        AppDriver.idle(800);
        assertFalse(AccountManager.isLogin());
        assertEquals(LoginActivity.class, AppDriver.follow(main).get().getClass());

        // The refusal logged the user out, so they log in again before the next start.
        SessionSteps.logIn("13700137005");
        main = startApp();
        View privacy = ((PrivacyFragment) main.getCurrentPage()).getView();
        privacy.findViewById(R.id.btn_yes).performClick();
        AppDriver.idle(800);
        // Agreeing while the privacy box is unchecked leaves the user on the privacy page.
        assertTrue(main.getCurrentPage() instanceof PrivacyFragment);
        ((CheckBox) privacy.findViewById(R.id.check_box_privacy)).setChecked(true);
        // The user-agreement box is already checked, so only the privacy box must be ticked.
        assertTrue(((CheckBox) privacy.findViewById(R.id.check_box_user)).isChecked());
        privacy.findViewById(R.id.btn_yes).performClick();
        AppDriver.idle(2000);
        assertTrue(main.getCurrentPage() instanceof MainFragment);
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains("趣满分现金卡"));

        // A later start skips the privacy page, so the consent was stored.
        assertTrue(startApp().getCurrentPage() instanceof MainFragment);
    }
}
