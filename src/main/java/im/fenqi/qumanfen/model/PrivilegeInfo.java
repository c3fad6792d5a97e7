/*
 * Read-only name, description and logo URL of a privilege. There are no setters, so unset fields
 * read as null.
 */
package im.fenqi.qumanfen.model;

/**
 * A mall privilege shown on the cash home page.
 */
public class PrivilegeInfo {

    private String name;
    private String desc;
    private String logoUrl;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
