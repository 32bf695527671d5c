/*
 * Holds one choice of a list: the key and shown value fixed at construction, plus a description
 * and image path that chained setters can fill in later.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

/**
 * An option of a list: its key, its shown value, a description and an image.
 */
public class Option<T> {

    private final T key;
    private final String value;
    private String description;
    private String imagePath;

    public Option(T key, String value) {
        this.key = key;
        this.value = value;
    }

    public Option(T key, String value, String description) {
        this(key, value);
        this.description = description;
    }

    public T getKey() {
        return key;
    }

    /**
     * Same value as getKey, for callers that read the key as "id".
     */
    public T getId() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns this, so new Option<>(1, "A").setDescription("...").setImagePath("...") builds one
     * in a single expression.
     */
    public Option<T> setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Option<T> setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    @Override
    public String toString() {
        // For key 3 and value "Lisbon" this gives "3=Lisbon"; a null key prints as "null".
        return key + "=" + value;
    }
}
