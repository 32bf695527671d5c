package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business;

import java.util.Map;

import pt.bratevex.dif.ioc.DIFIoCRegistry;

/**
 * Gives access to the institutional digital signature implementations bound in the IoC registry.
 */
public class DigitalSignatureManager {

    private static DigitalSignatureManager instance = new DigitalSignatureManager();

    /**
     * @return the manager
     */
    public static DigitalSignatureManager getInstance() {
        return instance;
    }

    /**
     * @return the implementations by the ID they are bound under
     */
    public Map<String, IBusinessDigitalSignature> getDigitalSignatureInstances() {
        return DIFIoCRegistry.getRegistry().getImplementationsMap(IBusinessDigitalSignature.class);
    }

    /**
     * @param id the ID of the implementation
     * @return the implementation bound under the ID, or null when there is none
     */
    public IBusinessDigitalSignature getSignature(String id) {
        return DIFIoCRegistry.getRegistry().getImplementation(IBusinessDigitalSignature.class, id);
    }
}
