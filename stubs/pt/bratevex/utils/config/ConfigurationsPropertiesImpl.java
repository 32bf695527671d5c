/*
 * Stand-in for the framework's configurations store: one settings file. It reads the classpath's
 * dif.properties, then the file named by the system property dif.settings, then the system
 * properties, later ones winning. A configuration bean X gets each setting "X.property" through
 * its setter; what is not set keeps the bean's default. Beans are read once and shared.
 */
package pt.bratevex.utils.config;

import java.beans.PropertyDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import pt.bratevex.dif.ioc.DIFIoCRegistry;

public abstract class ConfigurationsPropertiesImpl extends AbstractConfigurationsImpl {

    private static final Map<Class<?>, Object> cache = new HashMap<>();
    private static Properties settings;

    /** The shared bean of a configuration class, as the classes' getInstance() give it. */
    public static <T> T instance(Class<T> configurationClass) {
        try {
            return DIFIoCRegistry.get(IConfigurations.class).readConfiguration(configurationClass);
        } catch (ConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A setting by its whole key, or null. */
    public static synchronized String getSetting(String key) {
        return settings().getProperty(key);
    }

    /** The settings whose keys start with the prefix, keyed by the rest of their keys. */
    public static synchronized Properties getSettings(String prefix) {
        Properties result = new Properties();
        for (String key : settings().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                result.setProperty(key.substring(prefix.length()), settings().getProperty(key));
            }
        }
        return result;
    }

    private static synchronized Properties settings() {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = ConfigurationsPropertiesImpl.class.getResourceAsStream("/dif.properties")) {
                if (in != null) {
                    settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
                String file = System.getProperty("dif.settings");
                if (file != null) {
                    try (InputStream fileIn = new FileInputStream(file)) {
                        settings.load(new InputStreamReader(fileIn, StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the settings", e);
            }
            settings.putAll(System.getProperties());
        }
        return settings;
    }

    @Override
    public synchronized <T> T readConfiguration(Class<T> configurationClass) throws ConfigurationException {
        Object bean = cache.get(configurationClass);
        if (bean == null) {
            try {
                bean = configurationClass.getDeclaredConstructor().newInstance();
                String prefix = configurationClass.getSimpleName() + ".";
                for (PropertyDescriptor property : java.beans.Introspector.getBeanInfo(configurationClass).getPropertyDescriptors()) {
                    String value = settings().getProperty(prefix + property.getName());
                    if (value != null && property.getWriteMethod() != null) {
                        property.getWriteMethod().invoke(bean, convert(value, property.getPropertyType()));
                    }
                }
            } catch (Exception e) {
                throw new ConfigurationException("Cannot read " + configurationClass.getName(), e);
            }
            cache.put(configurationClass, bean);
        }
        return configurationClass.cast(bean);
    }

    /** Keeps the bean as its class's configuration and its set properties as settings (in memory, not in a file). */
    @Override
    public synchronized void writeConfiguration(Object configurationBean) throws ConfigurationException {
        try {
            String prefix = configurationBean.getClass().getSimpleName() + ".";
            for (PropertyDescriptor property : java.beans.Introspector.getBeanInfo(configurationBean.getClass()).getPropertyDescriptors()) {
                Object value = property.getReadMethod() == null || property.getWriteMethod() == null ? null : property.getReadMethod().invoke(configurationBean);
                if (value != null) {
                    settings().setProperty(prefix + property.getName(), value.toString());
                }
            }
        } catch (Exception e) {
            throw new ConfigurationException("Cannot write " + configurationBean.getClass().getName(), e);
        }
        cache.put(configurationBean.getClass(), configurationBean);
    }

    protected static Object convert(String value, Class<?> type) {
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(value.trim());
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(value.trim());
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(value.trim());
        }
        return value;
    }
}
