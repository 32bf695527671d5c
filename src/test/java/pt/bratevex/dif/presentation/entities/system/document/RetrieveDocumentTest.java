/*
 * Uploads a small text file through the services stage and retrieves it by the encrypted form of
 * its id. It also checks that an unknown or absent hash retrieves nothing, that the preview echoes
 * its document id, and what RetrieveDocument.main prints. upload returns the parsed id, which goes
 * through getEncrypteDocumentId and is URL-encoded before being sent as docHASH or imageHASH.
 */
package pt.bratevex.dif.presentation.entities.system.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.utils.extensions.document.AbstractDocumentRepository;

public class RetrieveDocumentTest extends RunnerTestSupport {

    private Long upload() throws Exception {
        Path file = Files.createTempFile("doc", ".txt");
        // "some text" is 9 bytes, the size the retrieval assertions expect.
        Files.write(file, "some text".getBytes());
        String out = run("stage=difservicesutil event=uploadComponentBackEndService file=@" + file + " securityToken=" + securityToken());
        // Replaces the whole output with the digits of the first id on the json line. If nothing
        // matches, the output is left unchanged and Long.valueOf throws NumberFormatException.
        return Long.valueOf(out.replaceAll("(?s).*json: \\{[^\n]*\"id\":(\\d+)[,}].*", "$1"));
    }

    @Test
    public void aDocumentIsRetrievedByItsHash() throws Exception {
        String hash = URLEncoder.encode(AbstractDocumentRepository.getEncrypteDocumentId(upload()), "UTF-8");
        String out = run("stage=RetrieveDocument document=document docHASH=" + hash);
        // createTempFile puts random digits between the doc prefix and the .txt suffix, hence the
        // \d* in the pattern.
        assertTrue(out, out.matches("(?s).*document: doc\\d*\\.txt \\(application/text/plain\\), 9 bytes.*"));
        out = run("stage=RetrieveDocument document=document imageHASH=" + hash);
        assertTrue(out, out.contains(", 9 bytes"));
    }

    @Test
    public void anUnknownHashRetrievesNothing() {
        String out = run("stage=RetrieveDocument document=document docHASH=garbage", "stage=RetrieveDocument document=document");
        // Counts "document: none" across both requests. The -1 limit keeps a trailing empty part,
        // so the count stays exact even when the output ends with the marker.
        assertEquals(out, 2, out.split("document: none", -1).length - 1);
    }

    @Test
    public void thePreviewShowsTheDocumentAskedFor() {
        String out = run("stage=documentpreview documentID=42");
        assertTrue(out, out.contains("property: documentID = 42"));
    }

    @Test
    public void mainPrintsAnIdEncryptedAndDecryptedBack() {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            RetrieveDocument.main(new String[0]);
        } finally {
            // Restores the console even if main throws, so later output is not captured.
            System.setOut(console);
        }
        String[] lines = printed.toString(StandardCharsets.UTF_8).trim().split("\\R");
        // The second printed line must be this exact value, and the first must be a non-empty text
        // that does not contain it.
        assertEquals("105349", lines[1]);
        assertTrue(lines[0], !lines[0].contains("105349") && !lines[0].isEmpty());
    }
}
