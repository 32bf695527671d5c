/*
 * Turns the SCAP signature on with a local service URL and creates a document through the
 * certification process. The helper stage is then sent its two events, and each asks the service
 * and ends in an IOException naming the URL it tried.
 */
package pt.bratevex.dif.presentation.entities.document.sign.personal;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class SCAPWebServiceHelperStageTest extends RunnerTestSupport {

    static {
        System.setProperty("SCAPSignatureConfiguration.active", "true");
        System.setProperty("SCAPSignatureConfiguration.serviceURL", "http://localhost/scap");
    }

    @Test
    public void theAttributesAndTheSignatureAreAskedOfTheSCAPServiceWhichRefuses() {
        login();
        // Keeps the digits of the json: "123" line; with no such line, replaceAll returns the
        // whole output.
        String docId = run("stage=pdfdigitalsignatureconf event=initiateCertificationDocumentProcess").replaceAll("(?s).*json: \"(\\d+)\".*", "$1");

        String out = run("stage=scapwebservicehelperstage event=test oauth2Token=token-1");
        // The attributes request goes to the service URL plus /attributes, and signing goes to
        // /sign.
        assertTrue(out, out.contains("exception: java.io.IOException: The remote service at http://localhost/scap/attributes cannot be reached"));

        out = run("stage=scapwebservicehelperstage event=SCAPSignedDocument oauth2Token=token-1 documentId=" + docId
                + " documentName=original.pdf cmdSignature=AAEC cmdSignatureText=dGV4dA originalDocumentHashBase64=AAEC"
                + " publicCitizenCertificate=Y2VydA scapSignatureTemplate=dA visible=false");
        assertTrue(out, out.contains("exception: java.io.IOException: The remote service at http://localhost/scap/sign cannot be reached"));
    }
}
