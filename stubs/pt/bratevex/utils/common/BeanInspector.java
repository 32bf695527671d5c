/* Stand-in for the framework's BeanInspector: reads a bean's properties (its getters) by name. */
package pt.bratevex.utils.common;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.TreeMap;

public final class BeanInspector {

    private BeanInspector() {
    }

    /** The bean's property values by property name. */
    public static Map<String, Object> getAttributeValues(Object bean) {
        Map<String, Object> values = new TreeMap<>();
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (!"class".equals(property.getName()) && property.getReadMethod() != null) {
                    values.put(property.getName(), property.getReadMethod().invoke(bean));
                }
            }
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Cannot read the properties of " + bean.getClass().getName(), e);
        }
        return values;
    }
}
