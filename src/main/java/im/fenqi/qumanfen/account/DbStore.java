/*
 * Process-wide singleton, built lazily on the first getInstance from the application context,
 * which opens one writable database and creates its tables on first open. Callers either use the
 * DaoSession entity helpers or the keyed JSON store, and load and save share one Gson instance so
 * objects round-trip. Failures in load, save and insert are logged and turned into null or false,
 * while deleteAll, delete and update let exceptions reach the caller.
 */
package im.fenqi.qumanfen.account;

import android.content.Context;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.model.DBModel;
import im.fenqi.qumanfen.model.DaoSession;
import im.fenqi.qumanfen.util.GsonUtils;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * The app's greenDAO database. Besides the entity calls, it keeps objects as JSON under a key in
 * DBModel rows: save writes or replaces the row, save with null deletes it, load reads it back.
 */
public class DbStore {

    private static final String TAG = "DbStore";

    private static final String DB_NAME = "qumanfen.db";

    private static final int SCHEMA_VERSION = 1;

    /**
     * volatile so the double-checked lock in getInstance never hands another thread a partly built
     * store.
     */
    private volatile static DbStore instance;

    private final DaoSession daoSession;

    private DbStore(Context context) {
        // The database is opened on the thread that first calls getInstance, so that first call
        // does disk work.
        Database db = new OpenHelper(context).getWritableDb();
        daoSession = new DaoSession(db);
    }

    public static DbStore getInstance() {
        // The first check skips locking once the store exists; the second, inside the lock, stops
        // two threads from both building one.
        if (instance == null) {
            synchronized (DbStore.class) {
                if (instance == null) {
                    instance = new DbStore(App.getInstance());
                }
            }
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Returns null when nothing is saved under the key, or when the row cannot be read back as
     * the class.
     */
    public <T> T load(String key, Class<T> clazz) {
        try {
            // The key is looked up as the row's primary key.
            DBModel model = daoSession.getDBModelDao().load(key);
            if (model == null || model.getValue() == null) {
                return null;
            }
            return GsonUtils.getDefault().fromJson(model.getValue(), clazz);
        } catch (Exception e) {
            AppLogger.e(TAG, e);
            return null;
        }
    }

    /**
     * Saves the object as JSON under the key, replacing what was there; a null object deletes the
     * key. Returns false when the database write fails.
     */
    public boolean save(String key, Object value) {
        try {
            if (value == null) {
                daoSession.getDBModelDao().deleteByKey(key);
            } else {
                // insertOrReplace overwrites a row with the same key, so saving key "k" twice
                // leaves one row holding the newer JSON.
                daoSession.getDBModelDao().insertOrReplace(new DBModel(key, GsonUtils.getDefault().toJson(value)));
            }
            return true;
        } catch (Exception e) {
            AppLogger.e(TAG, e);
            return false;
        }
    }

    public <T> void deleteAll(Class<T> entityClass) {
        daoSession.deleteAll(entityClass);
    }

    /**
     * Returns false when the insert fails.
     */
    public <T> boolean insert(T entity) {
        try {
            daoSession.insert(entity);
            return true;
        } catch (Exception e) {
            AppLogger.e(TAG, e);
            return false;
        }
    }

    public <T> void delete(T entity) {
        daoSession.delete(entity);
    }

    public <T> void update(T entity) {
        daoSession.update(entity);
    }

    private static class OpenHelper extends DatabaseOpenHelper {

        OpenHelper(Context context) {
            super(context, DB_NAME, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false creates the tables without IF NOT EXISTS; onCreate runs only when the database
            // is new.
            DaoSession.createAllTables(db, false);
        }
    }
}
