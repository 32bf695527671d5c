/*
 * Stand-in for the framework's ConfigurationsDatabaseImpl: the configurations store in the
 * repository (tables CONFIGSET, CONFIGSERVERSET, CONFIGNODE, CONFIGURATION). A configuration class
 * is the node of its path ("<ConfigID>/<ConfigSectionID>", else its simple name) in the sets linked
 * to this server, the default set's values winning. A bean is first read from the settings, as
 * ConfigurationsPropertiesImpl does; the stored values are laid over it whenever they differ from
 * those last laid, and a stored "#DefaultValue#" gives the property back its default (the setting,
 * else @ConfigDefault, else the class's own value). Writes go to the default set of this server,
 * created on the first write.
 */
package pt.bratevex.dif.configurations;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.hibernate.Session;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigNode;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigServerSet;
import pt.bratevex.dif.dem.managers.impl.model.data.ConfigSet;
import pt.bratevex.dif.dem.managers.impl.model.data.Configuration;
import pt.bratevex.dif.runner.ClassScanner;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigItem;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigPrivate;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

public class ConfigurationsDatabaseImpl extends ConfigurationsPropertiesImpl {

    public static final String DEFAULT_VALUE = "#DefaultValue#";

    private static final int VALUE_MAX_LENGTH = 4000;

    /** The configuration classes known, by their path in the store. */
    private static final Map<String, Class<?>> points = new TreeMap<>();

    /** Per configuration class, the stored values last laid over its bean ("" to lay them again). */
    private static final Map<Class<?>, String> applied = new HashMap<>();

    /** The UID under which this server's sets are linked: its machine ID for configurations. */
    public String getServerUID() {
        return DIFStartupConfiguration.getMachineIDForConfigurations();
    }

    private static String realPath(Class<?> configurationClass) {
        ConfigID id = configurationClass.getAnnotation(ConfigID.class);
        ConfigSectionID section = configurationClass.getAnnotation(ConfigSectionID.class);
        return id != null && section != null ? id.value() + "/" + section.value() : configurationClass.getSimpleName();
    }

    private static String virtualPath(Class<?> configurationClass) {
        ConfigVirtualPathForNode path = configurationClass.getAnnotation(ConfigVirtualPathForNode.class);
        return path != null ? path.value() : realPath(configurationClass);
    }

    @Override
    public synchronized <T> T readConfiguration(Class<T> configurationClass) throws ConfigurationException {
        T bean = super.readConfiguration(configurationClass);
        points.put(realPath(configurationClass), configurationClass);
        Properties stored = readNode(realPath(configurationClass));
        String values = new TreeMap<>(stored).toString();
        if (!values.equals(applied.getOrDefault(configurationClass, "{}"))) {
            apply(bean, stored);
            applied.put(configurationClass, values);
        }
        return bean;
    }

    /** Sets each property to its stored value, or to its default where none (or the marker) is stored. */
    private static void apply(Object bean, Properties stored) throws ConfigurationException {
        try {
            for (PropertyDescriptor property : properties(bean.getClass())) {
                String value = stored.getProperty(property.getName());
                if (value == null || DEFAULT_VALUE.equals(value)) {
                    value = defaultValue(bean.getClass(), property);
                }
                Object converted = value == null ? null : convert(value, property.getPropertyType());
                if (converted == null ? !property.getPropertyType().isPrimitive() : wrap(property.getPropertyType()).isInstance(converted)) {
                    property.getWriteMethod().invoke(bean, converted);
                }
            }
        } catch (ReflectiveOperationException | IntrospectionException e) {
            throw new ConfigurationException("Cannot read " + bean.getClass().getName(), e);
        }
    }

    private static Class<?> wrap(Class<?> type) {
        return type == boolean.class ? Boolean.class : type == long.class ? Long.class : type == int.class ? Integer.class : type;
    }

    /** The properties of a configuration class: those with a getter (not @ConfigIgnore) and a setter. */
    private static List<PropertyDescriptor> properties(Class<?> configurationClass) throws IntrospectionException {
        List<PropertyDescriptor> result = new ArrayList<>();
        for (PropertyDescriptor property : Introspector.getBeanInfo(configurationClass).getPropertyDescriptors()) {
            if (property.getReadMethod() != null && property.getWriteMethod() != null
                    && !property.getReadMethod().isAnnotationPresent(ConfigIgnore.class)) {
                result.add(property);
            }
        }
        return result;
    }

    /** The setting of the property, else its @ConfigDefault, else the value a new bean has. */
    private static String defaultValue(Class<?> configurationClass, PropertyDescriptor property) throws ReflectiveOperationException {
        String setting = getSetting(configurationClass.getSimpleName() + "." + property.getName());
        if (setting != null) {
            return setting;
        }
        ConfigDefault configDefault = property.getReadMethod().getAnnotation(ConfigDefault.class);
        if (configDefault != null) {
            return configDefault.value();
        }
        Object value = property.getReadMethod().invoke(configurationClass.getDeclaredConstructor().newInstance());
        return value == null ? null : value.toString();
    }

    /** The values stored for the path in the sets linked to this server, the default set's last. */
    private Properties readNode(String path) {
        Properties properties = new Properties();
        try {
            List<?> rows = DIFRepositoryFactory.getSession()
                    .createQuery("select c.key, c.value, c.valueXL from " + Configuration.class.getSimpleName() + " c, "
                            + ConfigServerSet.class.getSimpleName() + " s where c.configNode.nodePath = :path"
                            + " and s.configSet = c.configNode.configSet and s.serverUid = :serverUid order by s.isDefault")
                    .setParameter("path", path).setParameter("serverUid", getServerUID()).list();
            for (Object row : rows) {
                Object[] fields = (Object[]) row;
                String value = fields[1] != null ? (String) fields[1] : (String) fields[2];
                if (fields[0] != null && value != null) {
                    properties.setProperty((String) fields[0], value);
                }
            }
        } catch (RuntimeException e) {
            DIFLogger.getLogger().warn("Stored configurations of " + path + " not read: " + e);
        }
        return properties;
    }

    /** Stores the values in the node of the path of this server's default set. */
    private void writeNode(String path, Properties properties) {
        boolean wasActive = DIFRepositoryFactory.openTransaction();
        Session session = DIFRepositoryFactory.getSession();
        ConfigNode node = (ConfigNode) session.createQuery("from " + ConfigNode.class.getSimpleName()
                + " where nodePath = :path and configSet = :set").setParameter("path", path)
                .setParameter("set", defaultSet(session)).uniqueResult();
        if (node == null) {
            node = new ConfigNode();
            node.setNodePath(path);
            node.setConfigSet(defaultSet(session));
            session.save(node);
        }
        for (String key : properties.stringPropertyNames()) {
            Configuration configuration = (Configuration) session.createQuery("from " + Configuration.class.getSimpleName()
                    + " where configNode = :node and key = :key").setParameter("node", node).setParameter("key", key).uniqueResult();
            if (configuration == null) {
                configuration = new Configuration();
                configuration.setConfigNode(node);
                configuration.setKey(key);
            }
            String value = properties.getProperty(key);
            configuration.setValue(value.length() > VALUE_MAX_LENGTH ? null : value);
            configuration.setValueXL(value.length() > VALUE_MAX_LENGTH ? value : null);
            session.saveOrUpdate(configuration);
        }
        if (!wasActive) {
            session.getTransaction().commit();
        }
    }

    /** This server's default set; a set "Default" linked as its default when it has none. */
    private ConfigSet defaultSet(Session session) {
        ConfigSet set = (ConfigSet) session.createQuery("select s.configSet from " + ConfigServerSet.class.getSimpleName()
                + " s where s.serverUid = :serverUid and s.isDefault = :isDefault").setParameter("serverUid", getServerUID())
                .setParameter("isDefault", true)
                .setMaxResults(1).uniqueResult();
        if (set == null) {
            set = new ConfigSet();
            set.setName("Default");
            set.setDescription("Default set of " + getServerUID());
            session.save(set);
            ConfigServerSet link = new ConfigServerSet();
            link.setServerUid(getServerUID());
            link.setConfigSet(set);
            link.setIsDefault(true);
            session.save(link);
            set.getConfigServerSets().add(link);
        }
        return set;
    }

    /** Forgets the values laid over the beans (of the path; all when null), so the next read lays them again. */
    public static synchronized void refresh(String realPath) {
        for (Class<?> clazz : points.values()) {
            if (realPath == null || realPath.equals(realPath(clazz))) {
                applied.put(clazz, "");
            }
        }
    }

    /** Forgets the known configuration classes and the values laid over their beans. */
    static synchronized void clearCache() {
        refresh(null);
        points.clear();
    }

    /** The node's settings ("<configID>.<sectionID>.<key>"), the stored values laid over them. */
    @Override
    public Properties readConfiguration(String configID, String sectionID) {
        Properties result = getSettings(configID + "." + sectionID + ".");
        result.putAll(readNode(configID + "/" + sectionID));
        return result;
    }

    @Override
    public synchronized void writeConfiguration(Object configurationBean) throws ConfigurationException {
        Properties properties = new Properties();
        try {
            for (PropertyDescriptor property : properties(configurationBean.getClass())) {
                Object value = property.getReadMethod().invoke(configurationBean);
                boolean isDefault = value == null || value.toString().equals(defaultValue(configurationBean.getClass(), property));
                properties.setProperty(property.getName(), isDefault ? DEFAULT_VALUE : value.toString());
            }
        } catch (ReflectiveOperationException | IntrospectionException e) {
            throw new ConfigurationException("Cannot write " + configurationBean.getClass().getName(), e);
        }
        writeConfiguration(configurationBean.getClass(), properties);
    }

    @Override
    public synchronized void writeConfiguration(Class<?> configurationClass, Properties properties) {
        points.put(realPath(configurationClass), configurationClass);
        writeNode(realPath(configurationClass), properties);
    }

    @Override
    public synchronized void writeConfiguration(String configID, String sectionID, Properties properties) {
        writeNode(configID + "/" + sectionID, properties);
    }

    /** Adds the classes of the package that declare their path (@ConfigID and @ConfigSectionID). */
    @Override
    public synchronized void readConfigurationsPointsForPackage(String packageName) {
        for (Class<?> clazz : ClassScanner.scan(packageName)) {
            if (clazz.isAnnotationPresent(ConfigID.class) && clazz.isAnnotationPresent(ConfigSectionID.class)) {
                points.put(realPath(clazz), clazz);
            }
        }
    }

    @Override
    public synchronized Map<String, Class<?>> getCacheConfigurationPoints() {
        return new TreeMap<>(points);
    }

    @Override
    public synchronized Map<String, Class<?>> getCacheConfigurationPointsByVirtualPath() {
        Map<String, Class<?>> result = new TreeMap<>();
        for (Class<?> clazz : points.values()) {
            result.put(virtualPath(clazz), clazz);
        }
        return result;
    }

    @Override
    public List<ConfigItem> getConfigItemsMap(Class<?> configurationClass) throws ConfigurationException {
        List<ConfigItem> items = new ArrayList<>();
        try {
            for (PropertyDescriptor property : properties(configurationClass)) {
                items.add(new ConfigItem(property.getName(), StringUtils.camelCaseToString(property.getName()), property.getPropertyType(),
                        defaultValue(configurationClass, property), property.getReadMethod().isAnnotationPresent(ConfigPrivate.class)));
            }
        } catch (ReflectiveOperationException | IntrospectionException e) {
            throw new ConfigurationException("Cannot read the properties of " + configurationClass.getName(), e);
        }
        return items;
    }

    /** The stored values, with the default marker for each property that has none stored. */
    @Override
    public synchronized Properties readConfigurationFromVirtualPath(String virtualPath) throws ConfigurationException {
        Properties properties = readNode(getRealPathForVirtualOne(virtualPath));
        Class<?> clazz = getCacheConfigurationPointsByVirtualPath().get(virtualPath);
        if (clazz != null) {
            for (ConfigItem item : getConfigItemsMap(clazz)) {
                if (properties.getProperty(item.getKey()) == null) {
                    properties.setProperty(item.getKey(), DEFAULT_VALUE);
                }
            }
        }
        return properties;
    }

    @Override
    public synchronized String getRealPathForVirtualOne(String virtualPath) {
        Class<?> clazz = getCacheConfigurationPointsByVirtualPath().get(virtualPath);
        return clazz == null ? virtualPath : realPath(clazz);
    }

    @Override
    public String getGeneralPrefix() {
        return generalConfigurationPrefix;
    }
}
