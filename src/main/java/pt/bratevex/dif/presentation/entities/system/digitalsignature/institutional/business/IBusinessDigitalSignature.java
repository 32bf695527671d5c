package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;

/**
 * An institutional digital signature implementation, bound in the IoC registry under its ID. The
 * "general" one signs for every instance whose configurations use the default.
 */
public interface IBusinessDigitalSignature {

    /**
     * @return the application the implementation signs for
     */
    public String getApplication();

    /**
     * @return the implementation's configurations
     */
    public DigitalSignatureConfigurations getConfigurations();

    /**
     * @return the IDs of the signature scopes the implementation may be configured with, comma separated
     */
    public String getDigitalSignatureScopes();

    /**
     * @return the ID the implementation is bound under
     */
    public String getId();

    /**
     * @return the instances of the implementation's instance type, by their key, with their names
     */
    public Map<String, String> getInstanceBusinessMultiplier();

    /**
     * @return the instance key and the key of its instance, or null for an implementation of the whole type
     */
    public String getInstanceID();

    /**
     * @return the type of business instance the implementation is for (e.g. "institution:")
     */
    public String getInstanceKey();

    public String getName();

    /**
     * @return true when the implementation is configured and can sign
     */
    public Boolean getReadyToUse();

    /**
     * @return details of the signature made, by label
     */
    public Map<String, String> getSignatureData() throws Exception;

    /**
     * Keeps the configurations as the implementation's.
     */
    public void saveConfigurations(DigitalSignatureConfigurations configurations);

    /**
     * Sets the configurations given by name.
     */
    public void saveConfigurations(Map<String, String> values);

    /**
     * Makes the institutional signature of a PDF.
     *
     * @param pdf the document
     * @param documentName the document's name, for the messages
     * @param personalSignatureActive true when personal signatures may follow
     * @param visible false to leave out the configured appearance
     * @return the signed document
     */
    public ByteArrayOutputStream signPDF(byte[] pdf, String documentName, Boolean personalSignatureActive, boolean visible) throws Exception;
}
