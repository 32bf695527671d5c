/* Stand-in for the framework's Option: a key and its value (the label), for the choices a view offers. */
package pt.bratevex.dif.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Option<T> {

    private final String key;
    private final T value;
    private String imagePath;

    private String description;

    public Option(String key, T value) {
        this.key = key;
        this.value = value;
    }

    /** An option with a description (HTML) the view shows for it. */
    public Option(String key, T value, String description) {
        this(key, value);
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    /** An option for each entry of the map: its key, labelled by its value. */
    public static List<Option<String>> mapToOptions(Map<String, String> map) {
        List<Option<String>> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            result.add(new Option<>(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    public Option<T> setDescription(String description) {
        this.description = description;
        return this;
    }

    public Option<T> setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    @Override
    public String toString() {
        return key + "=" + value + (imagePath == null ? "" : " (" + imagePath + ")");
    }
}
