package pt.bratevex.dif.presentation.entities.document.sign;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

/**
 * A PKCS12 keystore with one self-signed key, made by the JDK's keytool for the run, and what the tests
 * read of a signed PDF.
 */
public final class TestKeystore {

    public static final String PASSWORD = "keystore-Pass1";

    private TestKeystore() {
    }

    /** Makes the keystore in a new temporary folder and gives its path. */
    public static String create() throws Exception {
        File keystore = new File(Files.createTempDirectory("signature").toFile(), "institution.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-alias", "institution", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Test Institution", "-validity", "30",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + new String(keytool.getInputStream().readAllBytes()));
        }
        return keystore.getPath();
    }

    /** How many signatures the PDF holds that iText verifies (an unverified one counts -1000, to fail any check). */
    public static int verifiedSignatures(byte[] pdf) throws Exception {
        AcroFields fields = new PdfReader(pdf).getAcroFields();
        int result = 0;
        for (Object name : fields.getSignatureNames()) {
            result += fields.verifySignature((String) name).verify() ? 1 : -1000;
        }
        return result;
    }
}
