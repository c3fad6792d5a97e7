/*
 * Thin lazy singleton over DbStore for CacheResult rows, which are keyed by request url. Insert,
 * delete and update go straight to DbStore. Lookup builds a greenDAO query on the url property.
 */
package im.fenqi.qumanfen.account;

import im.fenqi.qumanfen.rx.CacheResult;
import im.fenqi.qumanfen.rx.CacheResultDao;

import org.greenrobot.greendao.query.QueryBuilder;

public class CacheDbManager {

    private DbStore dbStore;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static CacheDbManager instance;

    private CacheDbManager() {
        this.dbStore = DbStore.getInstance();
    }

    public static CacheDbManager getInstance() {
        if (instance == null) {
            synchronized (CacheDbManager.class) {
                if (instance == null) {
                    instance = new CacheDbManager();
                }
            }
        }
        return instance;
    }

    public boolean saveCache(CacheResult cacheResult) {
        return dbStore.insert(cacheResult);
    }

    public void deleteCache(CacheResult cacheResult) {
        dbStore.delete(cacheResult);
    }

    public void updateCache(CacheResult cacheResult) {
        dbStore.update(cacheResult);
    }

    /**
     * Returns the single row whose url equals the argument, or null when none matches. Any failure
     * is also caught and gives null, including greenDAO's unique() throwing because several rows
     * share the url.
     */
    public CacheResult queryCacheBy(String url) {
        CacheResult cacheResult = null;
        try {
            QueryBuilder<CacheResult> queryBuilder = dbStore.getDaoSession().getCacheResultDao().queryBuilder();
            queryBuilder.where(CacheResultDao.Properties.url.eq(url));
            cacheResult = queryBuilder.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheResult;
    }
}
