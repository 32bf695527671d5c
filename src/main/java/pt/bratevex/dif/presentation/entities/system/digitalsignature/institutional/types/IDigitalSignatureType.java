package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;

/**
 * A way of making the institutional signature, bound in the IoC registry under its ID (the
 * configurations' digitalSignatureType).
 */
public interface IDigitalSignatureType {

    public String getId();

    public String getName();

    /**
     * @return true when the type may be chosen
     */
    public boolean isActive();

    /**
     * @return true when the configurations hold what the type needs to sign
     */
    public boolean getReadyToUse(DigitalSignatureConfigurations configurations);

    /**
     * @return details of the signature the configurations make (certificate, validity...), by label
     */
    public Map<String, String> getSignatureData(DigitalSignatureConfigurations configurations) throws Exception;

    /**
     * Signs the PDF.
     *
     * @param pdf the document
     * @param personalSignatureActive true when personal signatures may follow, so the signature must leave the document open to them
     * @param visible false to leave out the appearance the configurations ask for
     * @return the signed document
     */
    public ByteArrayOutputStream signPDF(DigitalSignatureConfigurations configurations, byte[] pdf, Boolean personalSignatureActive,
            boolean visible) throws Exception;
}
