/*
 * Holds a package's id and group, plus a mutable select flag, which is the only field with a
 * setter.
 */
package im.fenqi.qumanfen.model;

/**
 * An additional service package; packages of one groupId are chosen one at a time.
 */
public class ClAdditionalServicePackage {

    private String id;
    private int groupId;
    /**
     * Starts false, and only setSelect changes it.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
