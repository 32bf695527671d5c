package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

/**
 * The mobile digital key (CMD) signature service: whether it is offered and where it is reached.
 */
public class CMDSignatureConfiguration {

    private Boolean active = false;

    private String serviceURL;

    /**
     * @return the shared configuration instance
     */
    public static CMDSignatureConfiguration getInstance() {
        try {
            return DIFIoCRegistry.get(IConfigurations.class).readConfiguration(CMDSignatureConfiguration.class);
        } catch (ConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }
}
