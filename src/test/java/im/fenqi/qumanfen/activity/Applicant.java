package im.fenqi.qumanfen.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.android.controller.ActivityController;

import im.fenqi.qumanfen.AppDriver;

/** Test support: a user logged in as LoginActivity does it, and picker screens run as Android runs them. */
final class Applicant {
    private Applicant() {
    }

    /** Points the app at a closed port (the network fails) until the returned switch restores the backend. */
    static Runnable cutNetwork() throws java.io.IOException {
        java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty(lender.backend.LenderBackend.PROPERTY, "http://127.0.0.1:" + port);
        return () -> AppDriver.backend().install();
    }

    /** Starts the screen that the activity started last, as Android would, and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, Class<T> expected) throws Exception {
        ActivityController<? extends Activity> next = AppDriver.follow(from);
        if (next == null || !expected.isInstance(next.get())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + (next == null ? null : next.get()));
        }
        AppDriver.idle(300);
        return (T) next.get();
    }

    /** Taps the visible view that shows the text. */
    static void tap(Activity activity, String text) {
        android.view.View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + AppDriver.texts(activity.getWindow().getDecorView()));
        }
        view.performClick();
        AppDriver.idle(300);
    }

    static android.view.View find(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands the finished screen's result back to the activity that started it. */
    static void answer(Activity caller, Activity finished) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        Intent started = finished.getIntent();
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppDriver.idle(300);
    }
}
