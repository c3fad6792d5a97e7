/*
 * Robolectric tests that drive the launcher splash screen end to end against a backend started
 * once per class. Each test sets up the session with SessionSteps, launches the launcher activity
 * through AppDriver, answers the permission dialogs and then follows the activity the splash
 * starts next. After every test the session is logged out and consent is kept, so each test starts
 * from the same state. The started helper collects the start intents recorded on both the activity
 * and the application.
 */
package im.fenqi.qumanfen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test in the class, so every launch below talks to the same backend.
        AppDriver.backend();
    }

    /**
     * Runs even when a test fails, so a failed test cannot leave a logged-in session for the next
     * one.
     */
    @After
    public void endLoggedOutWithConsentKept() {
        SessionSteps.loggedOut();
        SessionSteps.keepConsent();
    }

    // the launcher splash asks the three permissions, waits at least 1.5 s, then opens login for a logged-out user
    @Test
    public void splashAsksPermissionsWaitsThenOpensLoginWhenLoggedOut() throws Exception {
        SessionSteps.loggedOut();
        // Taken before the launch, so the 1.5 s minimum checked later counts from the launch and
        // includes the time spent answering the dialog.
        long launched = System.currentTimeMillis();
        ActivityController<? extends Activity> splash = AppDriver.launch();
        assertEquals(SplashActivity.class, splash.get().getClass());
        // The looper must run before the dialog fragment can be found by its tag.
        AppDriver.idle(100);
        ((FragmentActivity) splash.get()).getSupportFragmentManager().findFragmentByTag("PermissionDialog")
                .getView().findViewById(R.id.btn_yes).performClick();
        AppDriver.idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        // containsAll lets the request list the permissions in any order and hold extra ones.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION)));
        AppDriver.allowPermissions((FragmentActivity) splash.get());

        ActivityController<? extends Activity> next = null;
        // Polls every 50 ms for up to 10 s and stops as soon as a next activity is found; a null
        // after the timeout fails at assertNotNull.
        while (next == null && System.currentTimeMillis() - launched < 10000) {
            AppDriver.idle(50);
            next = AppDriver.follow(splash.get());
        }
        // Measured after the loop ends, so it fails if login opened before 1.5 s had passed (to
        // within one 50 ms poll).
        assertTrue(System.currentTimeMillis() - launched >= 1500);
        assertNotNull(next);
        assertEquals(LoginActivity.class, next.get().getClass());
        assertTrue(splash.get().isFinishing());
    }

    // refusing a permission closes the app instead of moving on
    @Test
    public void refusingAPermissionClosesTheApp() throws Exception {
        SessionSteps.loggedOut();
        FragmentActivity splash = (FragmentActivity) AppDriver.launch().get();
        AppDriver.idle(100);
        splash.getSupportFragmentManager().findFragmentByTag("PermissionDialog").getView()
                .findViewById(R.id.btn_yes).performClick();
        AppDriver.idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Builds a result of the same length as the request, every entry denied, and sends it with
        // the request's own code, as the system would on refusal.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        AppDriver.idle(100);
        // The app offers the system settings; the user declines there too.
        splash.getSupportFragmentManager().findFragmentByTag("PermissionDialog_go_setting").getView()
                .findViewById(R.id.btn_setting_cancel).performClick();
        // 1700 ms is longer than the splash's 1.5 s wait, so a login screen would already have
        // been started if the app were going to move on.
        AppDriver.idle(1700);

        assertTrue(splash.isFinishing());
        // started drains both the activity's and the application's queues, so a login started from
        // either place is caught.
        assertFalse(started(splash).contains(LoginActivity.class.getName()));
    }

    // a logged-in user who restarts the app reaches the main screen and the backend still knows their calls
    @Test
    public void loggedInUserStaysLoggedInAcrossARestartAndCallsCarryTheToken() throws Exception {
        User user = SessionSteps.logIn("13700137001");
        // The assertions below need the session to still be there after the restart.
        SessionSteps.restart();

        ActivityController<? extends Activity> splash = AppDriver.launch();
        AppDriver.allowPermissions((FragmentActivity) splash.get());
        // Waits past the 1.5 s splash delay before looking for the next activity.
        AppDriver.idle(1700);
        ActivityController<? extends Activity> main = AppDriver.follow(splash.get());
        assertEquals(MainActivity.class, main.get().getClass());
        AppDriver.idle(2000);

        assertTrue(AccountManager.isLogin());
        assertEquals(user.getId(), AccountManager.getUserId());
        // A status of 0 for the user's id is the backend's answer to a call made after the
        // restart.
        assertEquals(0, QumanfenApi.getUserStatus(user.getId()).blockingFirst().getStatus());
        assertFalse(main.get().isFinishing());
        // Also proves the main screen never sent the user back to login.
        assertFalse(started(main.get()).contains(LoginActivity.class.getName()));
    }

    /** The classes of the activities started from the activity or the app so far (the list is used up). */
    private static List<String> started(Activity from) {
        List<String> names = new ArrayList<>();
        // Each getNextStartedActivity call removes the intent it returns, so the loop ends at null
        // and a second call to started returns only newer starts.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            // Implicit intents have no component, so they are recorded by their action.
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        // Starts made through the application context are recorded on the application's shadow,
        // not on the activity's, so both are read.
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }
}
