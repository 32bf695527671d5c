package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.exceptions.ExternalSystemSignatureException;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.objects.SignatureData;

/**
 * An external signature system, bound in the IoC registry under the ID that
 * ExternalSystemSignatureConfiguration names.
 */
public interface IExternalSignature {

    /**
     * @return the kinds of signature the system offers
     */
    public List<String> getSignatureTypes();

    /**
     * Applies a notification of the system to the signature call it is about.
     *
     * @param parameters the notification's values, and its whole text under "json"
     */
    public void processNotification(Map<String, Object> parameters) throws ExternalSystemSignatureException;

    /**
     * Sends a document to be signed by the steps of the request, recording the call.
     */
    public void sendDocumentToSign(SignatureData signatureData) throws ExternalSystemSignatureException;
}
