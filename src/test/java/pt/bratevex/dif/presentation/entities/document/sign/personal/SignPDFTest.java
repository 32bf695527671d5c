/*
 * Tests the PDF signing stage for a person, on a document made by the certification process. The
 * session uploads a copy signed outside with a fresh keystore, or an unsigned or different copy,
 * or takes the CMD route, whose values are encrypted with the key the stage prints. Signed results
 * are fetched as a document and their verified signatures counted. Documents the session was not
 * given are refused.
 */
package pt.bratevex.dif.presentation.entities.document.sign.personal;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.document.sign.TestKeystore;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.certificatefile.CertificateFileDigitalSignature;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

public class SignPDFTest extends RunnerTestSupport {

    static {
        // CMD is turned on with a local URL, so signpdf offers cmdSignature beside
        // externalSignature and the CMD calls fail to connect.
        System.setProperty("CMDSignatureConfiguration.active", "true");
        System.setProperty("CMDSignatureConfiguration.serviceURL", "http://localhost/cmd");
        beginBehindTheLicence();
    }

    /** A document of the repository that the session may sign, made by the certification process; its ID. */
    private String newDocument() {
        login();
        String out = run("stage=pdfdigitalsignatureconf event=initiateCertificationDocumentProcess");
        // The new document's ID is the digits printed as json: "123".
        return out.replaceAll("(?s).*json: \"(\\d+)\".*", "$1");
    }

    private static File write(byte[] pdf) throws Exception {
        File file = File.createTempFile("signed", ".pdf");
        Files.write(file.toPath(), pdf);
        return file;
    }

    /** The PDF signed as a person would sign it outside the application. */
    private static byte[] signed(byte[] pdf) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        values.put("certificateFilePath", TestKeystore.create());
        values.put("certificateFilePassword", TestKeystore.PASSWORD);
        DigitalSignatureConfigurations conf = new DigitalSignatureConfigurations("person", "Person", "test");
        conf.setValues(values);
        // Uses a CertificateFile signature on a keystore made for this call, directly rather than
        // through a stage.
        return new CertificateFileDigitalSignature().signPDF(conf, pdf, false, false).toByteArray();
    }

    private static byte[] original(String docId) throws Exception {
        return DIFIoCRegistry.get(IDocumentRepositoryManager.class).getDocument(Long.valueOf(docId)).getBytes();
    }

    private String upload(String docId, byte[] pdf) throws Exception {
        // Uploads by the file path after @ through the external signature form, in ajax mode, so
        // the answer is JSON.
        return run("stage=signpdf form=externalSignatureForm ajax_mode=true docId=" + docId + " externalSignatureDoc=@" + write(pdf).getPath());
    }

    @Test
    public void aCopySignedOutsideIsTakenAndGivenBackSigned() throws Exception {
        String docId = newDocument();
        String out = run("stage=signpdf docId=" + docId);
        assertTrue(out, out.contains("result: hasAccess = true"));
        assertTrue(out, out.contains("property: signatureTypes = [externalSignature=externalSignature, cmdSignature=cmdSignature]"));

        // The stored original, signed with a fresh keystore, is accepted, and the signed document
        // then verifies with one signature.
        out = upload(docId, signed(original(docId)));
        assertTrue(out, out.contains("json: {\"success\":true"));

        out = run("stage=signpdf document=signedPDFDocument originalDocID=" + docId);
        assertEquals(1, TestKeystore.verifiedSignatures(Files.readAllBytes(Paths.get(out.replaceAll("(?s).*written to (\\S+).*", "$1")))));
    }

    @Test
    public void anUnsignedOrDifferentCopyIsRefused() throws Exception {
        String docId = newDocument();
        // The unchanged original adds no signature and is refused.
        String out = upload(docId, original(docId));
        assertTrue(out, out.contains("\"message\":\"The signed document has no new valid signature\""));

        ByteArrayOutputStream other = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, other);
        document.open();
        document.add(new Paragraph("Another document"));
        document.close();
        // A validly signed PDF with other content is refused as differing from the original.
        out = upload(docId, signed(other.toByteArray()));
        assertTrue(out, out.contains("\"message\":\"The signed document's content differs from the original's\""));

        // Neither upload was kept, so there is no signed document to give.
        out = run("stage=signpdf document=signedPDFDocument originalDocID=" + docId);
        assertTrue(out, out.contains("no data"));
    }

    @Test
    public void aDocumentTheSessionWasNotGivenCannotBeSigned() {
        login();
        // No document 999999 was given to this session, so access is refused.
        String out = run("stage=signpdf docId=999999");
        assertTrue(out, out.contains("message: error: Sem acesso"));
        assertTrue(out, out.contains("result: hasAccess = false"));
    }

    @Test
    public void theMobileKeyDecodesThePersonsValuesAndTheRemoteServiceRefuses() throws Exception {
        String docId = newDocument();
        String out = run("stage=signpdf docId=" + docId);
        // The stage prints its public key as Base64, and the values below are encrypted with it.
        String publicKey = out.replaceAll("(?s).*result: cmdPublicKey = (\\S+).*", "$1");

        // Confirming with an OTP before the CMD authentication is refused.
        out = run("stage=signpdf form=cmdSignatureConfirmationForm ajax_mode=true otp=1 otpEncoded=x docId=" + docId);
        assertTrue(out, out.contains("The signature was not started: the CMD authentication comes first"));

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, java.security.KeyFactory.getInstance("RSA")
                .generatePublic(new java.security.spec.X509EncodedKeySpec(Base64.decodeBase64(publicKey))));
        // Each value is RSA-encrypted with PKCS#1 padding under that key and sent as URL-safe
        // Base64. The authentication then calls /cmd/sign, which cannot be reached.
        String id = Base64.encodeBase64URLSafeString(cipher.doFinal("+351 910000000".getBytes("UTF-8")));
        String pin = Base64.encodeBase64URLSafeString(cipher.doFinal("1234".getBytes("UTF-8")));
        out = run("stage=signpdf form=cmdSignatureAuthenticationForm ajax_mode=true cmdId=x cmdPin=x docId=" + docId + " cmdIdEncoded=" + id + " cmdPINEncoded=" + pin);
        assertTrue(out, out.contains("\"success\":false") && out.contains("http://localhost/cmd/sign cannot be reached from this build"));
    }

    @Test
    public void anUploadForADocumentTheSessionWasNotGivenIsRefused() throws Exception {
        String docId = newDocument();
        // A copy with a valid new signature is still refused when uploaded for a document the
        // session was not given.
        String out = upload("999999", signed(original(docId)));
        assertTrue(out, out.contains("json: {\"success\":false"));
    }
}
