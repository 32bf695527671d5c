/* Stand-in for the framework's ContentItem: a piece of editable page content, by id. */
package pt.bratevex.dif.utils.extensions.cms;

public class ContentItem {

    private final String id;
    private String content;

    public ContentItem(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
