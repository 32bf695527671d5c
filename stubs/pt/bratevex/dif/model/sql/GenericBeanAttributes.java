/* Stand-in for the framework's GenericBeanAttributes: a record held as a name-to-value map (names ignore case, kept in the order set). */
package pt.bratevex.dif.model.sql;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.utils.common.IBeanAttributes;

public class GenericBeanAttributes implements IBeanAttributes {

    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private final Map<String, String> names = new HashMap<>();

    @Override
    public Object getAttribute(String attributeName) {
        String name = names.get(attributeName.toLowerCase());
        return name == null ? null : attributes.get(name);
    }

    @Override
    public String getAttributeAsString(String attributeName) {
        Object value = getAttribute(attributeName);
        return value == null ? null : value.toString();
    }

    public void setAttribute(String attributeName, Object value) {
        String name = names.putIfAbsent(attributeName.toLowerCase(), attributeName);
        attributes.put(name == null ? attributeName : name, value);
    }

    /** The attributes by name, in the order they were first set. */
    public Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }
}
