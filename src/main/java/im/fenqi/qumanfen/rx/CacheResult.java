/*
 * Cache entity holding a request URL, its result text and a long time value. Its long id is what
 * CacheResultDao maps to the _id primary key of the CACHE_RESULT table.
 */
package im.fenqi.qumanfen.rx;

/**
 * 用于缓存的实体类
 */
public class CacheResult {
    private long id;
    private String url;
    private String result;
    private long time;

    /**
     * Leaves id at 0, and CacheResultDao binds that 0 as the key on insert because the id is a
     * primitive and is never null.
     */
    public CacheResult(String url, String result, long time) {
        this.url = url;
        this.result = result;
        this.time = time;
    }

    public CacheResult(long id, String url, String result, long time) {
        this.id = id;
        this.url = url;
        this.result = result;
        this.time = time;
    }

    public CacheResult() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
