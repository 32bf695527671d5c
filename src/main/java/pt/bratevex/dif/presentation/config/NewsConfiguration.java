/*
 * Holds the ID of the configuration whose news are edited, read as a shared instance through the
 * configurations service in the IoC registry.
 */
package pt.bratevex.dif.presentation.config;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

/**
 * The news settings: the configuration whose news the editor manages.
 */
public class NewsConfiguration {

    /**
     * Used as the ID when nothing sets another one.
     */
    private String configurationID = "default";

    /**
     * @return the shared configuration instance
     */
    public static NewsConfiguration getInstance() {
        try {
            return DIFIoCRegistry.get(IConfigurations.class).readConfiguration(NewsConfiguration.class);
        } catch (ConfigurationException e) {
            // A failed read becomes unchecked, so callers need no try block but get an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public String getConfigurationID() {
        return configurationID;
    }

    public void setConfigurationID(String configurationID) {
        this.configurationID = configurationID;
    }
}
