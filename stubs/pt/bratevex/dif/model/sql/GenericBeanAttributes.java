/* Stand-in for the framework's GenericBeanAttributes: a record held as a name-to-value map (names ignore case). */
package pt.bratevex.dif.model.sql;

import java.util.Map;
import java.util.TreeMap;

import pt.bratevex.utils.common.IBeanAttributes;

public class GenericBeanAttributes implements IBeanAttributes {

    private final Map<String, Object> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    @Override
    public Object getAttribute(String attributeName) {
        return attributes.get(attributeName);
    }

    @Override
    public String getAttributeAsString(String attributeName) {
        Object value = attributes.get(attributeName);
        return value == null ? null : value.toString();
    }

    public void setAttribute(String attributeName, Object value) {
        attributes.put(attributeName, value);
    }
}
