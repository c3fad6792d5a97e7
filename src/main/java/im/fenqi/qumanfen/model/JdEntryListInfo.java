/*
 * A generic read-only pair of a title and a list; whoever uses the section chooses the item type
 * T.
 */
package im.fenqi.qumanfen.model;

import java.util.List;

/**
 * A titled section of the cash home page.
 */
public class JdEntryListInfo<T> {

    private String title;
    private List<T> content;

    public String getTitle() {
        return title;
    }

    public List<T> getContent() {
        return content;
    }
}
