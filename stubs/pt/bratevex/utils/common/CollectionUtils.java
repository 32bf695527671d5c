/* Stand-in for the framework's CollectionUtils: joins collections into comma-separated text. */
package pt.bratevex.utils.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;

public class CollectionUtils {

    public static String listToCommaSeparatedString(List<?> list) {
        return join(list);
    }

    public static String setToCommaSeparatedString(Set<?> set) {
        return join(set);
    }

    /** The values of one attribute (a path such as "a.b") of each bean, comma separated. */
    public static String listToCommaSeparatedString(List<?> beans, String attribute) {
        return toCommaSeparatedString(beans, attribute);
    }

    /** The values of one attribute of each bean, comma separated. */
    public static String toCommaSeparatedString(List<?> beans, String attribute) {
        List<Object> values = new ArrayList<>();
        for (Object bean : beans) {
            IBeanAttributes attributes = bean instanceof IBeanAttributes ? (IBeanAttributes) bean : new BeanAttributesWrapperForPojo(bean);
            values.add(attributes.getAttribute(attribute));
        }
        return join(values);
    }

    /** A map of the pairs key, value, key, value... of the array, in their order. */
    public static Map<String, String> toMap(String... keysAndValues) {
        Map<String, String> result = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            result.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }

    /** "k1=v1,k2=v2" as a map, in order (as keyValueStringToMap). */
    public static Map<String, String> stringToKeyValueMap(String keyValues) {
        return keyValueStringToMap(keyValues);
    }

    /** "k1=v1,k2=v2" as a map, in order. */
    public static Map<String, String> keyValueStringToMap(String keyValues) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String pair : keyValues.split(",")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                result.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
            }
        }
        return result;
    }

    private static String join(Collection<?> values) {
        StringBuilder result = new StringBuilder();
        for (Object value : values) {
            if (result.length() > 0) {
                result.append(",");
            }
            result.append(value);
        }
        return result.toString();
    }

    /** The values joined by the separator, in the set's order. */
    public static String setToSeparatedString(Set<String> set, String separator) {
        return String.join(separator, set);
    }

    /** The values joined by the separator. */
    public static String listToSeparatedString(List<String> list, String separator) {
        return String.join(separator, list);
    }
}
