/*
 * Maps DBModel to the SQLite table DBMODEL for greenDAO. createTable and dropTable manage the
 * table, the two bindValues overloads write an entity into a statement, and the read methods turn
 * cursor columns back into entities. The primary key is the KEY text column, so rows are found by
 * the entity's own key and the SQLite row id plays no part. Column positions must agree across
 * Properties, the CREATE TABLE text, bind indexes 1 and 2 and cursor offsets 0 and 1.
 */
package im.fenqi.qumanfen.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of DBModel: table "DBMODEL", keyed by the text column "KEY".
 */
public class DBModelDao extends AbstractDao<DBModel, String> {

    public static final String TABLENAME = "DBMODEL";

    /**
     * Ordinals follow the CREATE TABLE column order and the cursor offsets in readEntity.
     */
    public static class Properties {
        public final static Property key = new Property(0, String.class, "key", true, "KEY");
        public final static Property value = new Property(1, String.class, "value", false, "VALUE");
    }

    public DBModelDao(DaoConfig config) {
        super(config);
    }

    public DBModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement reads CREATE TABLE IF NOT EXISTS "DBMODEL" (...), so it
        // can run on a database that already has the table; without it that case fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBMODEL\" (" +
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"VALUE\" TEXT);"); // 1: value
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that is not there does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBMODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBModel entity) {
        // Cleared first, so a null value binds as SQL NULL rather than a reused statement's value.
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            // Bind indexes start at 1: key goes to 1 and value to 2, matching the column order. A
            // null field is skipped and stays NULL.
            stmt.bindString(1, key);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    /**
     * The same binding for the platform SQLiteStatement type; the two overloads must change
     * together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBModel entity) {
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the key is always
        // read at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DBModel readEntity(Cursor cursor, int offset) {
        return new DBModel(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // value
        );
    }

    /**
     * Refills an existing entity in place from the same column positions instead of building a new
     * one.
     */
    @Override
    public void readEntity(Cursor cursor, DBModel entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /**
     * The key is the entity's own text, not the SQLite row id, so it is left as it is.
     */
    @Override
    protected final String updateKeyAfterInsert(DBModel entity, long rowId) {
        return entity.getKey();
    }

    @Override
    public String getKey(DBModel entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBModel entity) {
        // Unlike getKey, hasKey dereferences entity, so it needs a non-null argument.
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
