/*
 * A Robolectric test that a change in the active network's link makes the app look up its public
 * address again. The backend is started once before the tests and the cached address is cleared by
 * reflection. Every registered network callback is then fired, and the test polls until a new
 * address appears.
 */
package im.fenqi.qumanfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Set;

import im.fenqi.qumanfen.util.IpUtils;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @BeforeClass
    public static void startBackend() {
        // Started before any test, so it is already running when the callbacks fire.
        AppDriver.backend();
    }

    // when the network's link changes, the app asks the remote-ip service again and keeps the address it answers
    @Test
    public void linkChangeRefreshesThePublicIp() throws Exception {
        Field ip = IpUtils.class.getDeclaredField("remoteIp");
        ip.setAccessible(true);
        ip.set(null, "");   // as in a new process
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Set<ConnectivityManager.NetworkCallback> callbacks = shadowOf(cm).getNetworkCallbacks();
        // Fails early if the app registered no network callback, since the rest of the test
        // depends on one.
        assertFalse(callbacks.isEmpty());

        for (ConnectivityManager.NetworkCallback callback : callbacks) {
            // An empty LinkProperties is enough to fire the callback; the test checks only what
            // the app does afterwards.
            callback.onLinkPropertiesChanged(cm.getActiveNetwork(), new LinkProperties());
        }
        // Polls up to 30 times at 100 ms, about 3 s in all, and stops as soon as the address is
        // non-empty.
        for (int i = 0; i < 30 && IpUtils.getRemoteIp().isEmpty(); i++) {
            AppDriver.idle(100);
        }
        assertEquals(URI.create(AppDriver.backend().baseUrl()).getHost(), IpUtils.getRemoteIp());
    }
}
