/*
 * Helpers for the apply-screen tests. cutNetwork points the app at a closed local port until the
 * returned Runnable reinstalls the backend. open, tap and answer play Android's part for picker
 * screens: they start the requested activity, click by visible text, and deliver its result. open
 * and answer are used as a pair around each picker.
 */
package im.fenqi.qumanfen.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import im.fenqi.qumanfen.AppDriver;
import lender.backend.LenderBackend;

/** Test support for the apply screens: picker screens run as Android runs them, taps by text, a failing network. */
final class Applicant {
    private Applicant() {
    }

    /** Points the app at a closed port (the network fails) until the returned switch restores the backend. */
    static Runnable cutNetwork() throws IOException {
        // Binding port 0 picks a free port. Closing the socket at once leaves nothing listening
        // there, so connections are refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty(LenderBackend.PROPERTY, "http://127.0.0.1:" + port);
        // Callers run the returned Runnable in a finally block, so the backend comes back even
        // when the test fails.
        return () -> AppDriver.backend().install();
    }

    /** Starts the screen that the activity started last, as Android would, and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, Class<T> expected) throws Exception {
        ActivityController<? extends Activity> next = AppDriver.follow(from);
        // Fails when nothing was started or when the started activity is of another class, and
        // names what actually showed.
        if (next == null || !expected.isInstance(next.get())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + (next == null ? null : next.get()));
        }
        AppDriver.idle(300);
        return (T) next.get();
    }

    /** Taps the visible view that shows the text. */
    static void tap(Activity activity, String text) {
        // An invisible text is treated as absent. The failure lists every text on screen to help
        // find the right one.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + AppDriver.texts(activity.getWindow().getDecorView()));
        }
        view.performClick();
        AppDriver.idle(300);
    }

    /**
     * Depth-first pre-order over visible views. Unlike MainScreenDriver.find, it calls
     * getText().toString() directly.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands the finished screen's result back to the activity that started it. */
    static void answer(Activity caller, Activity finished) {
        // Only a finished screen has a result to deliver.
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        Intent started = finished.getIntent();
        // The finished screen's own intent is passed as the request that was answered, so the
        // caller's onActivityResult gets the request code it used.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppDriver.idle(300);
    }
}
