/*
 * Carries one feed item as five public serializable string fields, with no methods.
 */
package bvn.moball01.datahandler;

import java.io.Serializable;

public class RSSItem implements Serializable {
    private static final long serialVersionUID = -4457293484226147025L;
    public String title;
    public String description;
    public String content;
    public String link;
    public String imageURL;
}
