/*
 * Builds one DAO per entity over a shared Database and registers each under its entity class, so
 * the base session can route work for CacheResult and DBModel to the right DAO. The static helpers
 * create or drop both tables, CacheResult first.
 */
package im.fenqi.qumanfen.model;

import im.fenqi.qumanfen.rx.CacheResult;
import im.fenqi.qumanfen.rx.CacheResultDao;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The DAOs of one open database: CacheResult and DBModel rows.
 */
public class DaoSession extends AbstractDaoSession {

    private final CacheResultDao cacheResultDao;
    private final DBModelDao dBModelDao;

    public DaoSession(Database db) {
        super(db);

        // Each DAO gets its own DaoConfig over the same db, plus this session.
        cacheResultDao = new CacheResultDao(new DaoConfig(db, CacheResultDao.class), this);
        dBModelDao = new DBModelDao(new DaoConfig(db, DBModelDao.class), this);

        // Registration ties each entity class to its DAO; an entity class without a registered DAO
        // cannot be handled by the session.
        registerDao(CacheResult.class, cacheResultDao);
        registerDao(DBModel.class, dBModelDao);
    }

    /**
     * Creates the tables of every DAO.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CacheResultDao.createTable(db, ifNotExists);
        DBModelDao.createTable(db, ifNotExists);
    }

    /**
     * Drops the tables of every DAO.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        CacheResultDao.dropTable(db, ifExists);
        DBModelDao.dropTable(db, ifExists);
    }

    public CacheResultDao getCacheResultDao() {
        return cacheResultDao;
    }

    public DBModelDao getDBModelDao() {
        return dBModelDao;
    }
}
