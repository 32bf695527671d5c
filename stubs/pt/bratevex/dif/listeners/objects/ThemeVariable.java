/* Stand-in for the framework's ThemeVariable: one variable of a theme (a colour, a size, a background image...) and its value; an image's value is its document's id. */
package pt.bratevex.dif.listeners.objects;

import org.json.JSONObject;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

public class ThemeVariable {

    /** The kinds of variable; a background image's value is a document of the repository. */
    public enum Type {
        COLOR, SIZE, TEXT, BACKGROUND_IMAGE;

        public boolean getIsBackgroundImage() {
            return this == BACKGROUND_IMAGE;
        }
    }

    private final String id;
    private final Type type;
    private String value;

    ThemeVariable(JSONObject json) {
        id = json.getString("id");
        type = Type.valueOf(json.optString("type", Type.TEXT.name()).toUpperCase());
        value = json.optString("value", null);
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The document id an image variable holds, or null. */
    Long getDocumentID() {
        return value != null && value.matches("\\d+") ? Long.valueOf(value) : null;
    }

    /** The image an image variable points to, or null. */
    public DocumentRepositoryEntry getDocument() throws DocumentRepositoryException {
        Long documentID = getDocumentID();
        return documentID == null ? null : DIFIoCRegistry.get(IDocumentRepositoryManager.class).getDocument(documentID);
    }

    JSONObject toJSON() {
        return new JSONObject().put("id", id).put("type", type.name()).put("value", value == null ? JSONObject.NULL : value);
    }
}
