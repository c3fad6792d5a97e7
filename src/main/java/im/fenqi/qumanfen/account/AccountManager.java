/*
 * Keeps the signed-in user in a static field, backed by the DbStore record "User", and runs login
 * and logout around it. getUser never returns null, and isLogin counts a user as signed in only
 * when the access token, id and user tag are all non-empty. login first logs out a different
 * stored user. It then saves the new one and, on success, sets the access-token request header,
 * registers services and push, and posts an AccountEvent. logout undoes those steps and wipes
 * database models, cache directories and logout-scoped preferences.
 */
package im.fenqi.qumanfen.account;

import android.os.Environment;
import android.text.TextUtils;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.DiskCacheUtils;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.core.ServiceBootstrap;
import im.fenqi.qumanfen.event.AccountEvent;
import im.fenqi.qumanfen.model.DBModel;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.push.PushInitializer;
import im.fenqi.qumanfen.ui.main.MainTabs;

import java.io.File;

public class AccountManager {

    private static User cachedUser;

    public static boolean isLogin() {
        User user = getUser();
        boolean hasToken = !TextUtils.isEmpty(user.getAccessToken());
        if (!hasToken) {
            AppLogger.i("AccountManager", "accessToken is null!");
        }
        boolean hasUserId = !TextUtils.isEmpty(user.getId());
        if (!hasUserId) {
            AppLogger.i("AccountManager", "userId is null!");
        }
        boolean hasUserTag = !TextUtils.isEmpty(user.getUserTag());
        if (!hasUserTag) {
            AppLogger.i("AccountManager", "UserTag is null!");
        }
        return hasToken && hasUserId && hasUserTag;
    }

    public static String getUserId() {
        User user = getUser();
        return user.getId();
    }

    /**
     * Falls back to the fixed tag when the stored tag is null or empty, so callers always get a
     * non-empty value.
     */
    public static String userTag() {
        User user = getUser();
        String userTag = user.getUserTag();
        if (TextUtils.isEmpty(userTag)) {
            userTag = "JDCL";
        }
        return userTag;
    }

    public static User getUser() {
        if (cachedUser == null) {
            cachedUser = DbStore.getInstance().load("User", User.class);
        }
        // The empty User made here is not saved, so isLogin stays false until setUser stores a
        // real user.
        if (cachedUser == null) {
            cachedUser = new User();
        }
        return cachedUser;
    }

    public static boolean setUser(User user) {

        // MainTabs is cleared only when an existing non-empty tag changes to a different tag.
        // Setting a first tag or passing null leaves it alone.
        if (cachedUser != null && !TextUtils.isEmpty(cachedUser.getUserTag()) && user != null && !cachedUser.getUserTag().equals(user.getUserTag())) {
            MainTabs.clear();
        }

        if (user != null && cachedUser != null) {
            // If either the token or the id is missing, both are copied from the cached user. For
            // example, an incoming id "7" with an empty token ends up with the cached id and
            // token, so "7" is replaced.
            if (TextUtils.isEmpty(user.getAccessToken()) || TextUtils.isEmpty(user.getId())) {
                user.setAccessToken(cachedUser.getAccessToken());
                user.setId(cachedUser.getId());
            }
        }

        // Passing null clears the in-memory user, so the next getUser reloads from DbStore.
        cachedUser = user;
        return DbStore.getInstance().save("User", user);
    }

    public static boolean login(User user) {
        String currentUserId = getUser().getId();
        // An empty current id (nobody signed in) skips logout. Re-logging in the same id keeps
        // existing data.
        if (!TextUtils.isEmpty(currentUserId) && !currentUserId.equals(user.getId())) {
            // user not matched
            logout();
        }
        // Success needs both a successful save and all three login fields present after any merge
        // in setUser.
        boolean success = setUser(user) && isLogin();
        if (success) {
            QumanfenApi.addHeader("access-token", user.getAccessToken());
            ServiceBootstrap.register(user);
            if (PushInitializer.getInstance().isNotificationOpen()) {
                PushInitializer.getInstance().register(user.getId(), null);
            }
            App.getEventBus().post(new AccountEvent(user));
        }
        return success;
    }

    public static void logout() {
        // The outgoing user is read before setUser(null) so that service and push unregistration
        // still see its id.
        User user = getUser();
        ServiceBootstrap.unregister(user);
        if (PushInitializer.getInstance().isNotificationOpen()) {
            PushInitializer.getInstance().unregister(user.getId());
        }
        setUser(null);
        DbStore.getInstance().deleteAll(DBModel.class);
        // External dirs are wiped when the storage is mounted, or when it is built-in rather than
        // removable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = App.getInstance().getExternalCacheDir();
            if (externalCacheDir != null) {
                DiskCacheUtils.deleteDir(externalCacheDir);
            }
            File externalFilesDir = App.getInstance().getExternalFilesDir(null);
            if (externalFilesDir != null) {
                DiskCacheUtils.deleteDir(externalFilesDir);
            }
        }
        File cacheDir = App.getInstance().getCacheDir();
        DiskCacheUtils.deleteDir(cacheDir);
        // Only local prefs and the web cache are cleared; install-lifecycle and "dev" values
        // survive logout.
        PrefsManager.getInstance().clear();
        QumanfenApi.removeHeader("access-token");
        App.getEventBus().post(new AccountEvent(null));
    }
}
