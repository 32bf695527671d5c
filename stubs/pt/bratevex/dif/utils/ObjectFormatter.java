/* Stand-in for the framework's ObjectFormatter: the named items of an object, written as text, one "name: value" a line. */
package pt.bratevex.dif.utils;

import java.util.List;

public class ObjectFormatter {

    public enum Format {
        TEXT
    }

    private final StringBuilder text = new StringBuilder();

    /** A formatter for the format; the objects already dumped are not written twice (none are nested here). */
    public ObjectFormatter(Format format, List<Object> dumpedObjects) {
    }

    public void addItem(String name, Object value) {
        text.append(name).append(": ").append(value).append('\n');
    }

    public void addItemIfNotNull(String name, Object value) {
        if (value != null) {
            addItem(name, value);
        }
    }

    public String getFormatedObject() {
        return text.toString();
    }
}
