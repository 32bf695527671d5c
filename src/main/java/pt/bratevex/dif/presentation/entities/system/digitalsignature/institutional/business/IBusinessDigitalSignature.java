package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business;

import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;

/**
 * An institutional digital signature implementation, bound in the IoC registry under its ID.
 */
public interface IBusinessDigitalSignature {

    /**
     * @return the implementation's configurations
     */
    public DigitalSignatureConfigurations getConfigurations();

    /**
     * @return the ID the implementation is bound under
     */
    public String getId();

    /**
     * @return true when the implementation is configured and can sign
     */
    public Boolean getReadyToUse();
}
