/*
 * Drives the Jasper report template explorer through the runner: templates are added through the
 * grid, files uploaded, parameters read and given options, and reports previewed as PDF. Each test
 * builds its own template through addTemplate, and reads generated ids back out of the JSON text
 * with find. Some rows are changed directly in the repository through RepositoryRows, to reach
 * states the grid does not offer.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jasperreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.admin.RepositoryRows;
import pt.bratevex.dif.utils.encryption.DIFEncryptator;

public class JasperReportExplorerTest extends RunnerTestSupport {

    /**
     * A report design that is shared by every test, used both as a template path and as an
     * uploaded file.
     */
    static final String JRXML = "src/test/resources/pt/bratevex/dif/presentation/entities/system/admin/jasperreports/templates.jrxml";

    /**
     * URL-encodes a request body, the same way other argument values here are encoded, such as
     * Hello%20reader in the preview call.
     */
    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /**
     * Asserts that the regex matches somewhere in the output, with the whole output as the failure
     * message, and returns group 1 of the first match, so every pattern passed in needs one
     * capturing group.
     */
    static String find(String regex, String out) {
        Matcher matcher = Pattern.compile(regex).matcher(out);
        assertTrue(out, matcher.find());
        return matcher.group(1);
    }

    /** Adds a template through the explorer's grid and gives its id. */
    String addTemplate(String name, String type, String templatePath) {
        // Posts the template as JSON to the reports grid and takes the first "id":N from the
        // answer.
        return find("\"id\":(\\d+)", run("stage=jasperreportexplorer event=reports rest=POST body=" + encode("{\"name\":\"" + name
                + "\",\"description\":\"d\",\"type\":\"" + type + "\",\"templatePath\":\"" + templatePath + "\"}")));
    }

    /** The id of the template's parameter of that name. */
    String parameterID(String templateID, String parameter) {
        // The [^}]* keeps the match inside one JSON row, so the id found is the one preceding
        // "parameterId":"NAME" in the same object.
        return find("\"id\":(\\d+),[^}]*\"parameterId\":\"" + parameter + "\"", run("stage=jasperreportexploreredit event=templateparams templateID=" + templateID));
    }

    @Test
    public void anUploadedTemplateIsReadForItsParametersAndPreviewedWithTheValuesGiven() throws IOException {
        login();
        // Added first, so this template's row comes before the uploaded one and must not appear in
        // the preview.
        addTemplate("Earlier", "1", JRXML);
        // Type 2 with no path: its design only arrives with the upload below.
        String id = addTemplate("Uploaded", "2", "");
        assertTrue(run("stage=jasperreportexploreredit event=uploadtemplatefile templateID=" + id + " file=@" + JRXML).contains("\"success\":true"));
        // Reading the parameters from the uploaded design creates the TITLE and MIN_ID rows that
        // parameterID looks up next.
        assertTrue(run("stage=jasperreportexploreredit event=refreshParams templateID=" + id).contains("json: true"));
        // Each value goes under "param" followed by that parameter's id; MIN_ID is given the
        // uploaded template's own id.
        String out = run("stage=jasperreportexplorerpreview document=pdfPreview templateId=" + id + " param" + parameterID(id, "TITLE")
                + "=Hello%20reader param" + parameterID(id, "MIN_ID") + "=" + id);
        assertTrue(out, out.contains("document: Uploaded.pdf (application/pdf)"));
        // The preview writes the PDF under target/documents, named after the template; only page 1
        // is read.
        String text = new PdfTextExtractor(new PdfReader("target/documents/Uploaded.pdf")).getTextFromPage(1);
        // The expected text holds the title, a row with the uploaded template's id and name, and
        // no row for the template added earlier.
        assertTrue(text, text.contains("Hello reader") && text.contains(id + " Uploaded") && !text.contains("Earlier"));
    }

    @Test
    public void onlyAJrxmlIsTheMainFileAndDeletingTheMainFileUnlinksIt() throws IOException {
        login();
        String id = addTemplate("Main", "2", "");
        // A three-byte file with a .png suffix, enough to count as a non-report file.
        Path logo = Files.write(Files.createTempFile("logo", ".png"), new byte[] {1, 2, 3});
        // The image is uploaded before the report, so the report becoming main below shows that
        // upload order does not decide it.
        run("stage=jasperreportexploreredit event=uploadtemplatefile templateID=" + id + " file=@" + logo,
                "stage=jasperreportexploreredit event=uploadtemplatefile templateID=" + id + " file=@" + JRXML);
        String files = run("stage=jasperreportexploreredit event=templatefiles templateID=" + id);
        String image = find("\"id\":(\\d+),[^}]*\"fileName\":\"" + logo.getFileName(), files);
        String report = find("\"id\":(\\d+),[^}]*\"fileName\":\"templates.jrxml", files);
        // The grid joins a template's files with " | " and marks the main one with (P).
        assertTrue(run("stage=jasperreportexplorer event=reports").contains(logo.getFileName() + " | templates.jrxml (P)"));
        // A non-jrxml file cannot be made the main one; the answer is false.
        assertTrue(run("stage=jasperreportexploreredit event=changemaintemplatefile templateID=" + id + " mainTemplateFileId=" + image).contains("json: false"));
        String out = run("stage=jasperreportexploreredit event=templatefiles templateID=" + id + " rest=DELETE body=" + encode("{\"id\":\"" + report + "\"}"));
        assertTrue(out, out.contains("\"success\":true"));
        out = run("stage=jasperreportexplorer event=reports");
        // With the main file deleted, only the image remains and no (P) mark is left.
        assertTrue(out, out.contains("\"ficheirosAssociadosCalc\":\"" + logo.getFileName() + "\""));
    }

    @Test
    public void anInternalTemplateKeepsItsTypeAndPathAndIsNotDeleted() throws SQLException {
        login();
        String id = addTemplate("Internal", "1", JRXML);
        // A business id of "core" is written straight into the row, which the expected read-only
        // flag and refused delete below go with.
        RepositoryRows.insert("update DIF.JASPERREPORTTEMPLATE set BUSINESS_ID = ? where ID = ?", "core", Long.valueOf(id));
        // Tries to change the name, the type and the path and to clear the business id all at
        // once.
        String out = run("stage=jasperreportexplorer event=reports rest=PUT id=" + id + " body="
                + encode("{\"id\":\"" + id + "\",\"name\":\"Renamed\",\"type\":\"2\",\"templatePath\":\"other.jrxml\",\"businessId\":\"\"}"));
        // Only the name changes: the type stays 1 while the version goes up to 2, and the row is
        // read-only.
        assertTrue(out, out.contains("\"name\":\"Renamed\"") && out.contains("\"type\":1,\"version\":2") && out.contains("\"readonlyCalc\":\"true\""));
        // The original template path is still in the answer, not other.jrxml.
        assertTrue(out, out.contains(JRXML));
        out = run("stage=jasperreportexplorer event=reports rest=DELETE id=" + id + " body=" + encode("{\"id\":\"" + id + "\"}"));
        assertTrue(out, out.contains("\"success\":false,\"message\":\"An internal template cannot be deleted.\""));
        // The delete was refused, so the renamed row is still listed.
        assertTrue(run("stage=jasperreportexplorer event=reports").contains("\"name\":\"Renamed\""));
    }

    @Test
    public void theOptionsOfAParameterComeFromItsStaticListOrFromTheSecondColumnOfItsSQL() throws Exception {
        login();
        String id = addTemplate("Options", "1", JRXML);
        String title = parameterID(id, "TITLE");
        String minID = parameterID(id, "MIN_ID");
        String options = "stage=jasperreportexplorerpreview event=parameterOptions jasperReportParameterID=";
        // Before any options are set, the answer is null; the parameter id is passed through
        // DIFEncryptator.encode.
        assertEquals("json: null", find("(json: .*)", run(options + DIFEncryptator.encode(title))));
        // Type 1 takes a static list: a JSON map from option id to label, sent as an escaped
        // string inside the body.
        run("stage=jasperreportexploreredit event=templateparams templateID=" + id + " rest=PUT body="
                + encode("{\"id\":\"" + title + "\",\"parameterOptionsType\":\"1\",\"parameterOptionsList\":\"{\\\"a\\\":\\\"Alpha\\\"}\"}"));
        String out = run(options + DIFEncryptator.encode(title));
        assertTrue(out, out.contains("\"total\":1,") && out.contains("\"id\":\"a\"") && out.contains("\"name\":\"Alpha\""));
        // Type 2 takes an SQL query; here it picks out one row whose second column is this
        // template's id.
        run("stage=jasperreportexploreredit event=templateparams templateID=" + id + " rest=PUT body="
                + encode("{\"id\":\"" + minID + "\",\"parameterOptionsType\":\"2\",\"parameterOptionsSql\":\"select NAME, ID from DIF.JASPERREPORTTEMPLATE where ID = " + id + "\"}"));
        out = run(options + DIFEncryptator.encode(minID));
        // The option's desc carries the second column, so it equals the template id.
        assertTrue(out, out.contains("\"total\":1,") && out.contains("\"desc\":\"" + id + "\""));
    }
}
