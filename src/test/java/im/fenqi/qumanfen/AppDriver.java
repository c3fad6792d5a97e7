/*
 * Static helpers that drive the app inside Robolectric. They provide a lazily started backend
 * shared by all callers, looper pumping that mixes real waiting with simulated time, launching the
 * launcher activity and following started activities, granting runtime permissions, and reading or
 * capturing what the screen shows. allowPermissions calls idle between its steps so that posted
 * work settles before it looks again.
 */
package im.fenqi.qumanfen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lender.backend.LenderBackend;

/** Does the host's part for the start example and the tests: backend, launcher, permission taps, screen reading. */
public final class AppDriver {
    /**
     * Kept for the whole JVM and never stopped or replaced once set.
     */
    private static LenderBackend backend;

    private AppDriver() {
    }

    /** The backend replacement, started once per JVM on 127.0.0.1 and named by the app's setting. */
    public static synchronized LenderBackend backend() {
        // synchronized together with the null check means the backend starts only once, even with
        // concurrent callers. What install() returns is what is kept.
        if (backend == null) {
            backend = LenderBackend.start().install();
        }
        return backend;
    }

    /** Lets queued main-thread work and background timers run for about the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Runs at least one pass, even for 0 ms. The real 20 ms sleeps give background threads
        // time to finish and post their results to the main looper.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // Then advances the main looper's simulated clock by the whole amount, so delayed posts
        // due within it run. For example, idle(100) runs a postDelayed of 80 ms.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        // A final pass runs the work that those delayed tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the manifest names as the launcher. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Null if the manifest declares no launcher activity, which would then fail on the next
        // line.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // would.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Starts the next activity that the given activity (or the app) started by class, as Android would. */
    public static ActivityController<? extends Activity> follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes each intent it returns. Intents without an explicit
        // component, which cannot be mapped to a class here, are therefore dropped while
        // searching.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            // Falls back to the application's queue, for activities started from an application
            // context.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        if (next == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** Taps "确定" on the app's permission explanation, then allows the system request. */
    public static void allowPermissions(FragmentActivity activity) {
        idle(100);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("PermissionDialog");
        if (dialog != null && dialog.getView() != null) {
            // A missing dialog, or one without a view, skips this tap and goes straight to the
            // system request.
            dialog.getView().findViewById(R.id.btn_yes).performClick();
            idle(100);
        }
        // Only the last request is answered; earlier ones are ignored.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            // Granting in the shadow application makes later permission checks pass. The direct
            // onRequestPermissionsResult call then drives the activity's own result handling,
            // since Robolectric delivers no result by itself.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            for (int i = 0; i < results.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            idle(100);
        }
    }

    /** The texts of the visible TextViews, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible hides its whole subtree, so visible children of a gone parent
        // are not collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text is collected as well. Empty
        // texts are skipped.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, giving a depth-first list with each parent
            // before its children.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Falls back to 1080 x 1920 when the window has not been laid out, so draw still gets a
        // canvas of nonzero size.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target directory must already exist,
        // or opening the stream throws.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
