package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.digitalsign.signingdesk.implementation.ExternalSignatureDigitalSignSigningDeskImpl;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

/**
 * The external signature system in use: whether it is active, in production, which IExternalSignature
 * implementation serves it and where it sends its notifications.
 */
public class ExternalSystemSignatureConfiguration {

    /** The configuration in use; read from the configurations when first asked for, and replaceable. */
    public static ExternalSystemSignatureConfiguration instance;

    private Boolean active = false;

    private String callBackURL;

    private String implementation = ExternalSignatureDigitalSignSigningDeskImpl.ID;

    private Boolean productionMode = false;

    /**
     * @return the configuration in use
     */
    public static synchronized ExternalSystemSignatureConfiguration getInstance() {
        if (instance == null) {
            try {
                instance = DIFIoCRegistry.get(IConfigurations.class).readConfiguration(ExternalSystemSignatureConfiguration.class);
            } catch (ConfigurationException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getCallBackURL() {
        return callBackURL;
    }

    public void setCallBackURL(String callBackURL) {
        this.callBackURL = callBackURL;
    }

    public String getImplementation() {
        return implementation;
    }

    public void setImplementation(String implementation) {
        this.implementation = implementation;
    }

    public Boolean getProductionMode() {
        return productionMode;
    }

    public void setProductionMode(Boolean productionMode) {
        this.productionMode = productionMode;
    }
}
