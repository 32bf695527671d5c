package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.http.HttpUtils;

/**
 * Signs a document with the mobile digital key (CMD), in two steps with the CMD service: the person's
 * number and PIN start the signature of the document's hash, then the one-time code the service sent the
 * person confirms it and gives the signed document. The person's values come encrypted with the public
 * key of the builder (RSA), which the page is given.
 */
public class CMDSignPDFBuilder {

    private String contact;

    private DocumentRepositoryEntry document;

    private final KeyPair keyPair;

    private String location;

    private String processId;

    private String reason;

    private Long signaturePage;

    private Long signaturePosition;

    private Boolean signatureVisible;

    public CMDSignPDFBuilder() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
    }

    private String decode(String encoded) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return new String(cipher.doFinal(Base64.decodeBase64(encoded)), "UTF-8");
    }

    /**
     * @return the public key the page encrypts the person's values with (X.509, Base64)
     */
    public String getPublicKey() {
        return Base64.encodeBase64String(keyPair.getPublic().getEncoded());
    }

    private String post(String operation, JSONObject request) throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return HttpUtils.post(CMDSignatureConfiguration.getInstance().getServiceURL() + operation, headers, request.toString());
    }

    /**
     * Starts the signature of the document's SHA-256 hash with the person's number and PIN.
     */
    public void processDocumentAuthentication(String cmdIdEncoded, String cmdPINEncoded) throws Exception {
        JSONObject request = new JSONObject()
                .put("userId", decode(cmdIdEncoded))
                .put("pin", decode(cmdPINEncoded))
                .put("documentName", document.getFileName())
                .put("hash", Base64.encodeBase64String(MessageDigest.getInstance("SHA-256").digest(document.getBytes())));
        processId = new JSONObject(post("/sign", request)).getString("processId");
    }

    /**
     * Confirms the signature with the one-time code.
     *
     * @return the signed document
     */
    public ByteArrayOutputStream processDocumentValidation(String otpEncoded) throws Exception {
        if (processId == null) {
            throw new IllegalStateException("The signature was not started: the CMD authentication comes first");
        }
        JSONObject request = new JSONObject()
                .put("processId", processId)
                .put("otp", decode(otpEncoded))
                .put("visible", signatureVisible)
                .put("page", signaturePage)
                .put("position", signaturePosition)
                .put("reason", reason)
                .put("location", location)
                .put("contact", contact);

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        result.write(Base64.decodeBase64(new JSONObject(post("/validate", request)).getString("document")));
        return result;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setDocumentoToSign(DocumentRepositoryEntry document) {
        this.document = document;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSignaturePage(Long signaturePage) {
        this.signaturePage = signaturePage;
    }

    public void setSignaturePosition(Long signaturePosition) {
        this.signaturePosition = signaturePosition;
    }

    public void setSignatureVisible(Boolean signatureVisible) {
        this.signatureVisible = signatureVisible;
    }
}
