/*
 * Process-wide singleton that keeps the current push binding (alias and tag) in memory and logs
 * its changes. init marks set-up done once, register replaces the binding, and unregister clears
 * it only for the same user. All state lives in this one instance, so it is lost when the process
 * ends.
 */
package im.fenqi.qumanfen.push;

import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.App;

/**
 * Push set-up and the binding of the signed-in user to this device's push registration.
 * No push service SDK is part of this build: the binding is only kept here and nothing is sent
 * anywhere.
 */
public class PushInitializer {

    private static final String TAG = "PushInitializer";
    /**
     * Volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a half-built instance.
     */
    private static volatile PushInitializer instance;

    private boolean initialized;
    private String alias;
    private String tag;

    private PushInitializer() {
    }

    public static PushInitializer getInstance() {
        if (instance == null) {
            synchronized (PushInitializer.class) {
                if (instance == null) {
                    instance = new PushInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Once per process, after the notification channel exists.
     */
    public void init() {
        // Later calls return here without logging again.
        if (initialized) {
            return;
        }
        initialized = true;
        AppLogger.d(TAG, "init, notifications enabled: " + isNotificationOpen());
    }

    /**
     * Whether the user lets the app show notifications.
     */
    public boolean isNotificationOpen() {
        // Asks the system on every call, so a change the user makes in settings shows up at once.
        return NotificationManagerCompat.from(App.getInstance()).areNotificationsEnabled();
    }

    /**
     * Binds the user id (and an optional tag) to this device's push registration.
     */
    public void register(String userId, String tag) {
        // Null or empty ids are ignored, and any earlier binding stays.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Overwrites any earlier binding; only one user and tag are kept at a time.
        this.alias = userId;
        this.tag = tag;
        AppLogger.d(TAG, "register " + userId + (tag == null ? "" : " tag " + tag));
    }

    /**
     * Drops the binding of that user; another user's binding stays.
     */
    public void unregister(String userId) {
        // The call order in userId.equals(alias) handles a null alias. For example, after
        // register("7", null), unregister("8") changes nothing and unregister("7") clears both
        // fields.
        if (userId != null && userId.equals(alias)) {
            alias = null;
            tag = null;
            AppLogger.d(TAG, "unregister " + userId);
        }
    }
}
