package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

import pt.bratevex.dif.utils.http.HttpUtils;
import pt.cartaodecidadao.ccc.sccc.messages.attributeclientservice.AttributeResponseType;

/**
 * Signs a document with the person's professional attributes (SCAP): the SCAP service, authorized by the
 * person's OAuth2 token, gives the attributes and adds their signatures to a document the person signed
 * with the mobile digital key.
 */
public class SCAPSignaturePDFBuilder {

    private AttributeResponseType attributeResponseType;

    private String documentName;

    private final String oauth2Token;

    private final String signatureTemplate;

    private StringBuffer signatureText;

    public SCAPSignaturePDFBuilder(String oauth2Token, String signatureTemplate) {
        this.oauth2Token = oauth2Token;
        this.signatureTemplate = signatureTemplate;
    }

    /**
     * Asks the service for the person's professional attributes.
     */
    public void doRetrieveAttributes() throws Exception {
        attributeResponseType = new AttributeResponseType();
        attributeResponseType.setContent(post("/attributes", new JSONObject()));
    }

    /**
     * @return the service's answer to the last attributes request, or null
     */
    public AttributeResponseType getAttributeResponseType() {
        return attributeResponseType;
    }

    /**
     * Has the service add the attributes' signatures to the document signed with the mobile digital key.
     *
     * @return the signed document
     */
    public byte[] getSCAPSignedDocument(Boolean visible, Long page, Integer position, byte[] cmdSignature, byte[] originalDocumentHash,
            byte[] document, String citizenCertificate, String processId) throws Exception {
        JSONObject request = new JSONObject()
                .put("documentName", documentName)
                .put("document", Base64.encodeBase64String(document))
                .put("documentHash", Base64.encodeBase64String(originalDocumentHash))
                .put("cmdSignature", Base64.encodeBase64String(cmdSignature))
                .put("citizenCertificate", citizenCertificate)
                .put("template", signatureTemplate)
                .put("text", signatureText == null ? null : signatureText.toString())
                .put("visible", visible)
                .put("page", page)
                .put("position", position)
                .put("processId", processId);
        return Base64.decodeBase64(new JSONObject(post("/sign", request)).getString("document"));
    }

    private String post(String operation, JSONObject request) throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + oauth2Token);
        return HttpUtils.post(SCAPSignatureConfiguration.getInstance().getServiceURL() + operation, headers, request.toString());
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setSignatureText(StringBuffer signatureText) {
        this.signatureText = signatureText;
    }
}
