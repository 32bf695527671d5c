/*
 * Tests the PDF digital signature configuration stage. Configurations are saved with a REST PUT on
 * the signature list, a test PDF is produced through a configuration and its verified signatures
 * are counted, and the list is filtered. A business signature, school1, is bound in the IoC
 * registry beside the general one.
 */
package pt.bratevex.dif.presentation.entities.document.sign.digitalsignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.document.sign.TestKeystore;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.BusinessDigitalSignature;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;

public class PDFDigitalSignatureConfTest extends RunnerTestSupport {

    /** A business module's signature, for the schools' instance #1 of the academic application. */
    public static class SchoolSignature extends BusinessDigitalSignature {
        public SchoolSignature() {
            // Builds the signature with ID school1 for the academic application and the instance
            // type school:. The map gives the values listed for that type, here 1 as School one.
            super("school1", "School one", "academic", "school:", "school:1", Collections.singletonMap("1", "School one"));
        }
    }

    static {
        // Bound as a singleton under the ID school1 in the static block, before any test instance
        // starts its runner.
        DIFIoCRegistry.getRegistry().loadModule(binder -> binder.bind(IBusinessDigitalSignature.class, SchoolSignature.class).withId("school1").asSingleton());
    }

    private String put(String json) {
        login();
        // Each save logs in first and returns the list's answer to the PUT.
        return run("stage=pdfdigitalsignatureconf event=businessBratevexSignaturesList rest=PUT body=" + URLEncoder.encode(json, StandardCharsets.UTF_8));
    }

    private byte[] pdfTest(String id) throws Exception {
        String out = run("stage=pdfdigitalsignatureconf document=pdfTest testOrientation=P digitalSignatureImplToTest=" + id);
        assertTrue(out, out.contains("document: document (application/pdf)"));
        // Takes the path after "written to". Without it, replaceAll leaves the whole output, and
        // reading that as a path fails the test.
        return Files.readAllBytes(Paths.get(out.replaceAll("(?s).*written to (\\S+).*", "$1")));
    }

    @Test
    public void theGeneralSignatureConfiguredWithACertificateFileSignsATestPDF() throws Exception {
        String out = put("{\"id\":\"general\",\"digitalSignatureScope\":\"I\",\"digitalSignatureType\":\"CertificateFile\",\"certificateFilePath\":\""
                + TestKeystore.create() + "\",\"certificateFilePassword\":\"" + TestKeystore.PASSWORD + "\",\"signatureAppearanceShowSignature\":\"true\","
                + "\"signatureAppearanceCoordinatePosition\":\"P\",\"signatureAppearancePage\":\"L\",\"signatureAppearanceReason\":\"Test\"}");
        // The alias institution is read from the keystore that TestKeystore made.
        assertTrue(out, out.contains("\"certificateFileAlias\":\"institution\""));
        assertTrue(out, out.contains("Configured (production)"));

        // Expects exactly one signature, and that it verifies; an unverified one would drive the
        // count negative.
        assertEquals(1, TestKeystore.verifiedSignatures(pdfTest("general")));
    }

    @Test
    public void anInstanceThatIsNotReadyGivesAnUnsignedPDFAndAsksToCheckItsConfiguration() throws Exception {
        String out = put("{\"id\":\"school1\",\"useDefaultConfiguration\":\"false\",\"digitalSignatureScope\":\"I\","
                + "\"digitalSignatureType\":\"CertificateFile\",\"certificateFilePath\":\"/no/such/keystore.p12\"}");
        assertTrue(out, out.contains("Check the configuration"));

        // The missing keystore path leaves school1 not ready, so its test PDF carries no
        // signature.
        assertEquals(0, TestKeystore.verifiedSignatures(pdfTest("school1")));
    }

    @Test
    public void aPersonalScopeLeavesNoInstitutionalSignatureType() {
        // Scope C saves the type NONE, even though CertificateFile was sent.
        String out = put("{\"id\":\"school1\",\"useDefaultConfiguration\":\"false\",\"digitalSignatureScope\":\"C\",\"digitalSignatureType\":\"CertificateFile\"}");
        assertTrue(out, out.contains("\"digitalSignatureType\":\"NONE\""));
    }

    @Test
    public void theListAlwaysShowsTheGeneralSignatureAndFiltersTheOthers() {
        login();
        // school: and academic match school1, and general is always listed, hence 2.
        // administrative matches only general.
        String out = run("stage=pdfdigitalsignatureconf event=businessBratevexSignaturesList instanceTypeFilter=school: applicationFilter=academic");
        assertTrue(out, out.contains("\"total\":2") && out.contains("\"id\":\"school1\""));
        out = run("stage=pdfdigitalsignatureconf event=businessBratevexSignaturesList applicationFilter=administrative");
        assertTrue(out, out.contains("\"total\":1") && out.contains("\"id\":\"general\""));
        out = run("stage=pdfdigitalsignatureconf event=valuesForInstanceType instanceTypeFilter=school:");
        assertTrue(out, out.contains("{\"id\":\"1\",\"value\":\"School one\"}"));
    }
}
