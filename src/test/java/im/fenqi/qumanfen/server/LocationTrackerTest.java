/*
 * Tests how the main screen handles the location service through the shadow of the application's
 * LocationManager. With location off, a tagged dialog asks for it. Its confirm button starts the
 * location settings action, and if location is still off after resuming, cancelling finishes the
 * screen. When location is switched on while the screen is paused, resuming removes the dialog.
 * The tracker singleton then listens for updates until the first fix and unregisters after it. The
 * singleton is cleared around each test so every test starts from a fresh tracker.
 */
package im.fenqi.qumanfen.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.MainScreenDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    /** A new process has no tracker yet; the singleton keeps the location service and fix of the App it was made in. */
    @Before
    @After
    public void freshTracker() {
        LocationTracker.instance = null;
    }

    private static ShadowLocationManager location() {
        // Enabling location, simulating fixes and reading the registered listeners all go through
        // this shadow.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private static DialogFragment gpsDialog(MainActivity main) {
        // Returns null once the dialog is gone, which is what the second test asserts after
        // resuming.
        return (DialogFragment) MainScreenDriver.tagged(main, "Geolocation");
    }

    // with location off the main screen asks to switch it on, and "去设置" opens the location settings; still off and refused closes the screen
    @Test
    public void locationOffAsksForItAndOpensTheSettings() throws Exception {
        MainScreenDriver.login();
        location().setLocationEnabled(false);
        ActivityController<MainActivity> main = MainScreenDriver.open(null);
        AppDriver.idle(500);
        DialogFragment dialog = gpsDialog(main.get());
        assertTrue(AppDriver.texts(dialog.getView()).contains("打开定位功能"));
        // Clearing the started record first means startedUrl reports only what the confirm button
        // starts.
        MainScreenDriver.clearStarted();
        dialog.getView().findViewById(R.id.btn_setting_confirm).performClick();
        AppDriver.idle(300);
        // startedUrl is compared as the action plus the intent data, and the data is null for the
        // settings intent.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS + " null", MainScreenDriver.startedUrl());

        // Pausing and resuming with location still off shows the dialog again, so its cancel
        // button can be pressed.
        main.pause().resume();
        AppDriver.idle(500);
        gpsDialog(main.get()).getView().findViewById(R.id.btn_setting_cancel).performClick();
        AppDriver.idle(300);
        assertTrue(main.get().isFinishing());
    }

    // location switched on while the dialog shows: back on the screen the dialog goes, tracking starts and stops at the first fix
    @Test
    public void locationSwitchedOnClosesTheDialogAndTracksToTheFirstFix() throws Exception {
        MainScreenDriver.login();
        location().setLocationEnabled(false);
        ActivityController<MainActivity> main = MainScreenDriver.open(null);
        AppDriver.idle(500);
        assertTrue(gpsDialog(main.get()).isAdded());

        // Switching location on between pause and resume mirrors a user coming back from the
        // settings screen.
        main.pause();
        location().setLocationEnabled(true);
        main.resume();
        AppDriver.idle(500);
        assertNull(gpsDialog(main.get()));
        // The tracker registers itself as the update listener, so it is looked up by its singleton
        // instance.
        assertTrue(location().getLocationUpdateListeners().contains(LocationTracker.getInstance()));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        // A current timestamp is set on the fix, and simulateLocation delivers it to the
        // registered listeners.
        fix.setTime(System.currentTimeMillis());
        location().simulateLocation(fix);
        AppDriver.idle(300);
        assertEquals(30.27, LocationTracker.getInstance().getLastKnownLocation().getLatitude(), 1e-6);
        // After the first fix the tracker must have removed itself, leaving no listeners.
        assertTrue(location().getLocationUpdateListeners().isEmpty());
    }
}
