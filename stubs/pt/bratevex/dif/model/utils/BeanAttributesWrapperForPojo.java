/* Stand-in for the framework's BeanAttributesWrapperForPojo: reads a plain object's properties (getters, else fields) as bean attributes; dotted names walk nested objects. */
package pt.bratevex.dif.model.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import pt.bratevex.utils.common.IBeanAttributes;

public class BeanAttributesWrapperForPojo implements IBeanAttributes {

    private final Object pojo;

    public BeanAttributesWrapperForPojo(Object pojo) {
        this.pojo = pojo;
    }

    @Override
    public Object getAttribute(String attributeName) {
        Object current = pojo;
        for (String part : attributeName.split("\\.")) {
            if (current == null) {
                return null;
            }
            current = property(current, part);
        }
        return current;
    }

    @Override
    public String getAttributeAsString(String attributeName) {
        Object value = getAttribute(attributeName);
        return value == null ? null : value.toString();
    }

    private static Object property(Object target, String name) {
        if (target instanceof org.hibernate.proxy.HibernateProxy) {
            // A relation not read yet: its fields are those of the bean it stands for.
            target = ((org.hibernate.proxy.HibernateProxy) target).getHibernateLazyInitializer().getImplementation();
        }
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : target.getClass().getMethods()) {
            if (method.getParameterCount() == 0
                    && (method.getName().equalsIgnoreCase("get" + suffix) || method.getName().equalsIgnoreCase("is" + suffix))) {
                try {
                    return method.invoke(target);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot read " + name + " of " + target.getClass().getName(), e);
                }
            }
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equalsIgnoreCase(name)) {
                    try {
                        field.setAccessible(true);
                        return field.get(target);
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        throw new IllegalStateException("Cannot read " + name + " of " + type.getName(), e);
                    }
                }
            }
        }
        return null;
    }
}
