/* Stand-in for the framework's AbstractConfigurationsImpl: a configurations store that can also write a configuration bean back, and the prefix of this installation's general configuration. */
package pt.bratevex.utils.config;

public abstract class AbstractConfigurationsImpl implements IConfigurations {

    /** The configuration ID that this installation's records carry (setting "AbstractConfigurationsImpl.generalConfigurationPrefix"). */
    public static String generalConfigurationPrefix = ConfigurationsPropertiesImpl.getSetting("AbstractConfigurationsImpl.generalConfigurationPrefix");

    /** Stores the bean's properties as the configuration of its class. */
    public abstract void writeConfiguration(Object configurationBean) throws ConfigurationException;
}
