/*
 * A mutable pair of key and value strings, which DBModelDao stores as the KEY and VALUE columns.
 */
package im.fenqi.qumanfen.model;

/**
 * One key-value row of DbStore: an object saved as JSON under its key.
 */
public class DBModel {

    private String key;
    private String value;

    /**
     * DBModelDao.readEntity builds each loaded row through this constructor.
     */
    public DBModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public DBModel() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
