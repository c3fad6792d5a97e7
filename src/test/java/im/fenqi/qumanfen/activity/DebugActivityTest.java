/*
 * Checks that a production build leaves every debug entry point shut. An accelerometer is
 * registered before login so a shake listener would have something to attach to, the my page is
 * opened as the top of the main stack, and then a toolbar long press and a posted DebugEvent are
 * tried. Afterwards no dialog may exist under either tag and no activity may have been started.
 */
package im.fenqi.qumanfen.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import im.fenqi.common.utils.ShakeDetector;
import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.event.DebugEvent;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.h5.H5Pages;
import im.fenqi.qumanfen.h5.PageDriver;
import im.fenqi.qumanfen.view.CenterTitleActionBar;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    @After
    public void logOut() {
        // The signed-in user is held in a static field, which outlives the test.
        if (AccountManager.isLogin()) {
            AccountManager.logout();
        }
    }

    // the prod gate keeps the debug tools (tool chooser, host dialog, DebugActivity, DevToolKit) closed: no shake detector, no toolbar long press, the debug event opens nothing
    @Test
    public void debugToolsStayClosedInProd() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer no shake listener could register, and the listener check below
        // would pass for the wrong reason.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SessionSteps.logIn("13800138033");
        MainActivity main = PageDriver.mainStack("/h5/views/my.html");

        // Every registered sensor listener is inspected, so any ShakeDetector among them fails the
        // test.
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            assertFalse(listener instanceof ShakeDetector);
        }
        SalesPageFragment page = H5Pages.top(main);
        CenterTitleActionBar bar = page.getView().findViewById(R.id.custom_actionbar);
        // performLongClick returns false when no long-click listener consumes the press.
        assertFalse(bar.getToolbar().performLongClick());
        App.getEventBus().post(new DebugEvent(1));
        // The wait comes before the checks so anything the event posts has its chance to show up.
        AppDriver.idle(300);

        assertNull(main.getSupportFragmentManager().findFragmentByTag("ChooseDialog"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("host"));
        assertNull(PageDriver.lastStarted());
    }
}
