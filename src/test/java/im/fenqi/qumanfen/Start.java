/*
 * A minimal start example. It launches the app's launcher activity against the test backend and
 * allows the permissions it asks for. It waits out the splash, follows the activity that the
 * splash started, and prints that screen's class and texts along with the path of a screenshot.
 */
package im.fenqi.qumanfen;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README, Start): the host's part and no more. It starts the backend
 * replacement, points the app at it, launches the manifest's launcher activity, allows the
 * permissions it asks for, lets the splash time pass, then prints the screen that shows and saves
 * a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @BeforeClass
    public static void startBackend() {
        // Starts the backend once for the class, before the app makes any request.
        AppDriver.backend();
    }

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> splash = AppDriver.launch();
        AppDriver.allowPermissions((FragmentActivity) splash.get());
        // 1.8 s of idle lets the splash's delay pass, so it has started its next activity.
        AppDriver.idle(1800);
        ActivityController<? extends Activity> shown = AppDriver.follow(splash.get());
        // When the splash started nothing, the splash itself is the screen that gets reported.
        Activity activity = shown != null ? shown.get() : splash.get();
        AppDriver.idle(500);
        System.out.println("Showing: " + activity.getClass().getName());
        System.out.println("Texts: " + AppDriver.texts(activity.getWindow().getDecorView()));
        System.out.println("Screenshot: " + AppDriver.screenshot(activity, "start").getAbsolutePath());
    }
}
