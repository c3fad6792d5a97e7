/*
 * Wraps several SharedPreferences files behind one lazy singleton. Typed get/set pairs go to
 * "local" (type 2, the default) or "install_lifecycle" (type 1). Keys are optionally prefixed by a
 * class name so that different callers do not collide. Build settings resolve from per-key
 * overrides in "dev", then from fixed values or manifest meta-data. A separate "isCache" file
 * holds string entries for web pages, with every access locked on the class. clear, called on
 * logout, empties only "local" and "isCache".
 */
package im.fenqi.qumanfen.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.api.ApiConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefsManager {

    private volatile static PrefsManager instance;

    /**
     * Prefs file for logout-scoped data, used for type 2 and any unrecognised type.
     */
    private SharedPreferences localPrefs;
    /**
     * Prefs file for type 1; clear never touches it, so its values outlive logout.
     */
    private SharedPreferences installPrefs;

    private PrefsManager() {
        localPrefs = App.getInstance().getSharedPreferences("local", Context.MODE_PRIVATE);
        installPrefs = App.getInstance().getSharedPreferences("install_lifecycle", Context.MODE_PRIVATE);
    }

    public static PrefsManager getInstance() {
        if (instance == null) {
            synchronized (PrefsManager.class) {
                if (instance == null) {
                    instance = new PrefsManager();
                }
            }
        }
        return instance;
    }

    // type 2: local prefs (cleared on logout), type 1: install lifecycle prefs
    private SharedPreferences getPrefs(int type) {
        // An unknown type such as 0 or 3 falls through to localPrefs rather than failing.
        if (type == 2) {
            return localPrefs;
        } else if (type == 1) {
            return installPrefs;
        }
        return localPrefs;
    }

    /**
     * @return the override stored by setBuildConfigValue, else the value of <tt>key</tt> in build
     * config [host, host_web, cash, me] or the manifest meta-data
     */
    public String getBuildConfigValue(String key) {
        String value = App.getInstance().getSharedPreferences("dev", Context.MODE_PRIVATE)
                .getString(key, null);
        if (value == null) {
            value = resolveBuildConfig(key);
        }
        return value;
    }

    /**
     * Returns a fixed value for host, host_web, cash and me, and manifest meta-data for the app
     * and wx keys. Any other key gives null.
     */
    private String resolveBuildConfig(String key) {
        switch (key) {
            case "host": {
                return "https://api.example";
            }
            case "host_web": {
                return "https://web.example";
            }
            case "cash": {
                return ApiConfig.CASH;
            }
            case "me": {
                return "/h5/views/my.html";
            }
            case "app_id":
            case "app_key":
            case "app_id_mi":
            case "app_key_mi":
            case "wx_secret":
            case "wx_id": {
                return getMetaValue(key);
            }
        }
        return null;
    }

    public String getMetaValue(String key) {
        String value = null;
        try {
            String name = App.getInstance().getPackageName();
            PackageManager packageManager = App.getInstance().getPackageManager();
            ApplicationInfo ai = packageManager.getApplicationInfo(name, PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. The resulting
            // NullPointerException is caught below, so the method returns null instead of
            // throwing.
            value = ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException nnf) {
            AppLogger.e("DataManager", "Failed to load meta-data, NameNotFound: " + nnf.getMessage());
        } catch (NullPointerException np) {
            AppLogger.e("DataManager", "Failed to load meta-data, NullPointer: " + np.getMessage());
        }
        return value;
    }

    /**
     * A null value removes the key from "dev". Otherwise the value is written only when it differs
     * from what getBuildConfigValue returns for that key.
     */
    public void setBuildConfigValue(String key, String value) {
        if (value == null) {
            App.getInstance().getSharedPreferences("dev", Context.MODE_PRIVATE).edit().remove(key)
                    .apply();
        } else {
            String oldValue = getBuildConfigValue(key);
            // Comparing against the resolved value means that, with no override present, passing
            // the built-in value writes nothing and the key keeps following resolveBuildConfig.
            if (oldValue == null || !oldValue.equals(value)) {
                SharedPreferences prefs = App.getInstance().getSharedPreferences("dev",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, value);
                editor.apply();
            }
        }
    }

    public void setValue(Class clazz, String key, boolean value) {
        setValue(clazz, key, value, 2);
    }

    /**
     * A non-null class namespaces the key as the class name, a dot, then the key; for example
     * class a.B and key "seen" store "a.B.seen". The getters must be given the same class to find
     * it.
     */
    public void setValue(Class clazz, String key, boolean value, int type) {
        SharedPreferences.Editor editor = getPrefs(type).edit();
        if (clazz == null) {
            editor.putBoolean(key, value);
        } else {
            editor.putBoolean(clazz.getName() + "." + key, value);
        }
        editor.apply();
    }

    public boolean getBooleanValue(Class clazz, String key) {
        return getBooleanValue(clazz, key, 2);
    }

    /**
     * Missing keys read as false. Passing null for the class reads the bare key.
     */
    public boolean getBooleanValue(Class clazz, String key, int type) {
        if (clazz == null) {
            return getPrefs(type).getBoolean(key, false);
        }
        return getPrefs(type).getBoolean(clazz.getName() + "." + key, false);
    }

    public void setValue(Class clazz, String key, String value) {
        setValue(clazz, key, value, 2);
    }

    public void setValue(Class clazz, String key, String value, int type) {
        SharedPreferences.Editor editor = getPrefs(type).edit();
        if (clazz == null) {
            editor.putString(key, value);
        } else {
            editor.putString(clazz.getName() + "." + key, value);
        }
        editor.apply();
    }

    public String getStringValue(Class clazz, String key) {
        return getStringValue(clazz, key, 2);
    }

    /**
     * Missing keys read as null; the int and long getters return the caller's defValue instead.
     */
    public String getStringValue(Class clazz, String key, int type) {
        if (clazz == null) {
            return getPrefs(type).getString(key, null);
        }
        return getPrefs(type).getString(clazz.getName() + "." + key, null);
    }

    public void setIntValue(Class clazz, String key, int value) {
        setIntValue(clazz, key, value, 2);
    }

    public void setIntValue(Class clazz, String key, int value, int type) {
        SharedPreferences.Editor editor = getPrefs(type).edit();
        if (clazz == null) {
            editor.putInt(key, value);
        } else {
            editor.putInt(clazz.getName() + "." + key, value);
        }
        editor.apply();
    }

    public int getIntValue(Class clazz, String key, int defValue) {
        return getIntValue(clazz, key, defValue, 2);
    }

    public int getIntValue(Class clazz, String key, int defValue, int type) {
        if (clazz == null) {
            return getPrefs(type).getInt(key, defValue);
        }
        return getPrefs(type).getInt(clazz.getName() + "." + key, defValue);
    }

    public void setLongValue(Class clazz, String key, long value) {
        setLongValue(clazz, key, value, 2);
    }

    public void setLongValue(Class clazz, String key, long value, int type) {
        SharedPreferences.Editor editor = getPrefs(type).edit();
        if (clazz == null) {
            editor.putLong(key, value);
        } else {
            editor.putLong(clazz.getName() + "." + key, value);
        }
        editor.apply();
    }

    public long getLongValue(Class clazz, String key, long defValue) {
        return getLongValue(clazz, key, defValue, 2);
    }

    public long getLongValue(Class clazz, String key, long defValue, int type) {
        if (clazz == null) {
            return getPrefs(type).getLong(key, defValue);
        }
        return getPrefs(type).getLong(clazz.getName() + "." + key, defValue);
    }

    /**
     * Stores the data wrapped as a JSON object under "data"; for example "abc" is saved as
     * {"data":"abc"}. A JSONException is only printed, and nothing is written in that case.
     */
    public void setCacheForH5(String key, String data) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("data", data);
            setWebCacheValue(key, jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setWebCacheValue(String key, String value) {
        // Every "isCache" access takes the same class lock that getInstance uses, so web-cache
        // reads and writes never interleave with each other. A null key is ignored.
        synchronized (PrefsManager.class) {
            if (key == null) {
                return;
            }
            SharedPreferences.Editor editor =
                    App.getInstance().getSharedPreferences("isCache", Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public String getWebCacheStringValue(String key) {
        synchronized (PrefsManager.class) {
            if (key == null) {
                return null;
            }
            return App.getInstance().getSharedPreferences("isCache", Context.MODE_PRIVATE).getString(key, null);
        }
    }

    public int getWebCacheCount() {
        synchronized (PrefsManager.class) {
            Map<String, ?> map = App.getInstance().getSharedPreferences("isCache",
                    Context.MODE_PRIVATE).getAll();
            // Counts every entry in "isCache", including entries written directly with
            // setWebCacheValue.
            return map == null ? 0 : map.size();
        }
    }

    public String getWebCacheKeys() {
        synchronized (PrefsManager.class) {
            Map<String, ?> map = App.getInstance().getSharedPreferences("isCache",
                    Context.MODE_PRIVATE).getAll();
            if (map == null || map.size() == 0) {
                return null;
            }
            // fastjson serialises the key set as a JSON array, for example ["a","b"]. The order
            // follows the map's iteration order. An empty cache gives null, not "[]".
            return JSON.toJSONString(map.keySet());
        }
    }

    public void removeWebCacheStringValue(String key) {
        synchronized (PrefsManager.class) {
            if (key == null) {
                return;
            }
            SharedPreferences prefs =
                    App.getInstance().getSharedPreferences("isCache", Context.MODE_PRIVATE);
            prefs.edit().remove(key).apply();
        }
    }

    public void clearWebCache() {
        synchronized (PrefsManager.class) {
            SharedPreferences prefs =
                    App.getInstance().getSharedPreferences("isCache", Context.MODE_PRIVATE);
            prefs.edit().clear().apply();
        }
    }

    /**
     * Leaves "install_lifecycle" and the "dev" overrides intact. This clear does not take the
     * class lock that the other web-cache methods use.
     */
    public void clear() {
        localPrefs.edit().clear().apply();
        App.getInstance().getSharedPreferences("isCache", Context.MODE_PRIVATE).edit()
                .clear().apply();
    }
}
