/* Stand-in for the framework's IConfigurations: reads configuration beans. */
package pt.bratevex.utils.config;

public interface IConfigurations {

    <T> T readConfiguration(Class<T> configurationClass) throws ConfigurationException;
}
