/* Stand-in for the framework's IConfigurations: reads and writes configuration beans and the configuration nodes of the store. */
package pt.bratevex.utils.config;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface IConfigurations {

    <T> T readConfiguration(Class<T> configurationClass) throws ConfigurationException;

    /** The stored values of the node "configID/sectionID". */
    Properties readConfiguration(String configID, String sectionID) throws ConfigurationException;

    /** Stores the bean's properties as the configuration of its class. */
    void writeConfiguration(Object configurationBean) throws ConfigurationException;

    void writeConfiguration(Class<?> configurationClass, Properties properties) throws ConfigurationException;

    void writeConfiguration(String configID, String sectionID, Properties properties) throws ConfigurationException;

    /** Adds the configuration classes of the package to the known configuration points. */
    void readConfigurationsPointsForPackage(String packageName) throws ConfigurationException;

    /** The known configuration classes by their path in the store. */
    Map<String, Class<?>> getCacheConfigurationPoints() throws ConfigurationException;

    /** The known configuration classes by the path the editor shows. */
    Map<String, Class<?>> getCacheConfigurationPointsByVirtualPath() throws ConfigurationException;

    List<ConfigItem> getConfigItemsMap(Class<?> configurationClass) throws ConfigurationException;

    /** The stored values of a configuration class given by the path the editor shows. */
    Properties readConfigurationFromVirtualPath(String virtualPath) throws ConfigurationException;

    String getRealPathForVirtualOne(String virtualPath) throws ConfigurationException;

    String getGeneralPrefix();
}
