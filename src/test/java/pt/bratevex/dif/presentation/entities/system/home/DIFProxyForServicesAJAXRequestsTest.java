/*
 * Sends requests through the difservicesutil stage, a proxy whose event parameter selects a
 * service: area and panel state, content load and update, multi-select listing, job information,
 * file upload and Excel export. Every proxied request carries the session token from
 * securityToken(), and one test shows that a request with any other token raises an exception. The
 * static block turns developer mode on and sets a starting value for the welcome content.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class DIFProxyForServicesAJAXRequestsTest extends RunnerTestSupport {

    static {
        System.setProperty("DIFStartupConfiguration.developerMode", "true");
        // Starting text for content id welcome, which contentIsLoadedAndUpdated reads back first.
        System.setProperty("ContentManager.content.welcome", "Welcome");
    }

    private String proxy(String request) {
        return run("stage=difservicesutil " + request + " securityToken=" + securityToken());
    }

    @Test
    public void theProxyKeepsThePageStateInTheSession() {
        assertTrue(proxy("event=toggleArea areaID=a1 state=true").contains("json: true"));
        // Without an areaID the toggle answers false instead of true.
        assertTrue(proxy("event=toggleArea state=true").contains("json: false"));
        assertTrue(proxy("event=activePageContainerPanel pageContainerID=p1 activeIndex=2").contains("json: true"));
    }

    @Test
    public void aRequestWithoutTheSessionTokenIsRefused() {
        String out = run("stage=difservicesutil event=toggleArea areaID=a1 state=true securityToken=forged");
        assertTrue(out, out.contains("exception: java.lang.Exception: The request must have a valid secure token!"));
    }

    @Test
    public void contentIsLoadedAndUpdated() {
        assertTrue(proxy("event=loadContent contentID=welcome").contains("json: \"Welcome\""));
        assertTrue(proxy("event=updateContent contentID=welcome content=Hello").contains("json: true"));
        assertTrue(proxy("event=loadContent contentID=welcome").contains("json: \"Hello\""));
    }

    @Test
    public void aMultiSelectListsTheSelectedOrTheOtherRecords() {
        // The same value is listed under windowSelected and missing from windowAvailable: one
        // matching record in the first window and none in the second.
        String out = proxy("event=multiSelectEvent jsonResponseID=ide:projects window=windowSelected idColumn=ID value=dif-presentation");
        assertTrue(out, out.contains("\"total\":1"));
        out = proxy("event=multiSelectEvent jsonResponseID=ide:projects window=windowAvailable idColumn=ID value=dif-presentation");
        assertTrue(out, out.contains("\"total\":0"));
    }

    @Test
    public void aJobIsShownOnlyToASessionAllowedToFollowIt() {
        // For job id 1 this session gets a JSON null.
        String out = proxy("event=getJobInfo jobID=1");
        assertTrue(out, out.contains("json: null"));
    }

    @Test
    public void theMailPoolsJobsAreShownWithTheirInterval() {
        // Queues a mail before asking the mail explorer for the MailPool job ids.
        run("stage=mailsendstage form=emailForm ajax_mode=true to=ana@example.org subject=Any body=A");
        login();
        String ids = run("stage=mailsexplorer event=getJobIDs mailPoolID=MailPool");
        // The regex keeps only the digits after executorJobID in the reply, and these become the
        // jobID of the proxied request.
        String out = proxy("event=getJobInfo jobID=" + ids.replaceAll("(?s).*\"executorJobID\":(\\d+).*", "$1"));
        assertTrue(out, out.contains("\"name\":\"Mail pool: executor\"") && out.contains("\"runIntervalInSeconds\":\"1m\""));
    }

    @Test
    public void anUploadIsStoredInTheDocumentRepository() throws IOException {
        // A five-byte temp file, so the stored document must report size 5 and a name that keeps
        // the upload prefix and the .txt suffix given to createTempFile.
        java.nio.file.Path file = java.nio.file.Files.createTempFile("upload", ".txt");
        java.nio.file.Files.write(file, "hello".getBytes());
        String out = proxy("event=uploadComponentBackEndService file=@" + file);
        assertTrue(out, out.matches("(?s).*json: \\{[^\n]*\"id\":\\d+.*") && out.contains("\"mimeType\":\"text/plain\"")
                && out.matches("(?s).*\"name\":\"upload\\d*\\.txt\".*") && out.contains("\"size\":5"));
    }

    @Test
    public void aGridIsExportedToExcel() throws IOException {
        // Exports the ide:projects grid with an encoded column description that gives the ID
        // column a header. The reply names a data.xls document and the path it was written to.
        String out = proxy("document=exportToExcel jsonResponseID=ide:projects columnsDesc=%7B%22ID%22:%22Artifact%22%7D");
        assertTrue(out, out.contains("document: data.xls (application/vnd.ms-excel)"));
        // Takes the first run of non-space text after "written to" as the file path and opens it
        // with POI. Row 0 holds the header and row 1 holds the first record.
        String path = out.replaceAll("(?s).*written to (\\S+).*", "$1");
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(path))) {
            HSSFSheet sheet = workbook.getSheetAt(0);
            assertEquals("Artifact", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("dif-presentation", sheet.getRow(1).getCell(0).getStringCellValue());
        }
    }
}
