/*
 * Drives the dashboard manager server stage through the runner. Each test opens the ISS manager as
 * admin so its dashboard exists, then logs in as the user under test. It then sends events for one
 * manager and area, taking the indicator IDs that createindicator and copyindicator print. The
 * tests cover a filtered indicator over the report template table, its copy, SQL tests, Excel
 * export and deletion, and who may delete indicators or edit them and areas.
 */
package pt.bratevex.dif.presentation.entities.ddm.dashboards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.integration.ISSDevelopmentDataGenerator;
import pt.bratevex.dif.presentation.entities.system.admin.RepositoryRows;

public class DashboardManagerServerTest extends RunnerTestSupport {

    static {
        // Set before the first instance exists, and so before the runner that RunnerTestSupport
        // starts in its instance initializer.
        System.setProperty("DIFStartupConfiguration.developerMode", "true");
    }

    /** The dashboard that the ISS manager builds for its first instance, and its area. */
    private static final String AREA = "managerID=ISSDashBoardManager" + ISSDevelopmentDataGenerator.DIF_DEVELOPMENT_TESTS_ISS_INSTANCE_ID
            + "Instance1 areaID=ISS";

    /**
     * Gives the four columns id, key, desc and value; a query giving only id and key is refused
     * below. :name takes the template of the filter named name, so name=Chr% keeps only the rows
     * whose NAME is like Chr%.
     */
    private static final String SQL = "select ID \"id\", NAME \"key\", NAME \"desc\", VERSION \"value\" from DIF.JASPERREPORTTEMPLATE :name order by ID";

    /**
     * Request values are sent URL-encoded. A filter value's % is written by hand as %25, as in
     * name=Chr%25.
     */
    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /**
     * Escapes only double quotes, so the SQL's quoted aliases fit in a JSON string: NAME "key"
     * becomes NAME \"key\".
     */
    private static String json(String text) {
        return text.replace("\"", "\\\"");
    }

    /** Opens the ISS manager, which builds its dashboard, and takes the session's dashboards profile. */
    private void openDashboard(String user) {
        // The admin builds the dashboard, and the second login then puts the user under test in
        // the session.
        run("stage=loginstage form=login _user=admin _pass=" + PASSWORD, "stage=issmanagerstage");
        run("stage=loginstage form=login _user=" + user + " _pass=" + PASSWORD, "stage=profilechooser");
    }

    private String dashboard(String request) {
        return run("stage=dashboardmanagerserver " + request + " " + AREA);
    }

    /**
     * Fails, showing the output, unless the regex matches, and gives its first group: with the
     * pattern used below, a line json: "abc" gives abc.
     */
    private static String find(String regex, String out) {
        Matcher matcher = Pattern.compile(regex).matcher(out);
        assertTrue(out, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void anIndicatorOverTheRepositoryIsFilteredCopiedTestedExportedAndDeleted() throws Exception {
        // The rows have IDs 901 and 902 and versions 20 and 25; the query orders by ID, so
        // Carnival comes first.
        RepositoryRows.insert("insert into DIF.JASPERREPORTTEMPLATE (ID, NAME, VERSION) values (?, ?, ?)", 901L, "Carnival", 20L);
        RepositoryRows.insert("insert into DIF.JASPERREPORTTEMPLATE (ID, NAME, VERSION) values (?, ?, ?)", 902L, "Christmas", 25L);
        openDashboard("admin");
        String id = find("json: \"(.*)\"", dashboard("event=createindicator"));
        dashboard("event=indicators rest=PUT body=" + encode("{\"id\":\"" + id + "\",\"querySQL\":\"" + json(SQL) + "\"}"));
        // Adds the filter named name, whose default % keeps every row when a request gives no name
        // value.
        dashboard("event=indicatorFilter indicatorID=" + id + " rest=POST body="
                + encode("{\"id\":\"name\",\"filterSQLTemplate\":\"where NAME like ?\",\"defaultValue\":\"%\",\"lovQuerySQL\":\"select NAME \\\"value\\\" from DIF.JASPERREPORTTEMPLATE order by NAME\"}"));
        String out = dashboard("event=indicatorData indicatorID=" + id + " name=Chr%25");
        assertTrue(out, out.contains("\"key\":\"Christmas\"") && !out.contains("Carnival"));
        // The values come from lovQuerySQL, which has no filter, so both names show.
        out = dashboard("event=indicatorFilterLOVData indicatorID=" + id + " filterID=name");
        assertTrue(out, out.contains("\"value\":\"Carnival\"") && out.contains("\"value\":\"Christmas\""));
        String copy = find("json: \"(.*)\"", dashboard("event=copyindicator destinationAreaID=ISS indicatorID=" + id));
        // Asked with no name value, the copy uses the default % and so shows Carnival as well.
        assertTrue(dashboard("event=indicatorData indicatorID=" + copy).contains("\"key\":\"Carnival\""));
        out = dashboard("event=testIndicator indicatorID=" + copy + " sqlQuery=" + encode(SQL));
        assertTrue(out, out.contains("\"success\":true") && out.contains("\"valueFields\":\"value\""));
        out = dashboard("document=indicatorDataExcel indicatorID=" + id);
        assertTrue(out, out.contains("document: data.xls"));
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream("target/documents/data.xls"))) {
            HSSFSheet sheet = workbook.getSheetAt(0);
            assertTrue(sheet.getRow(1).getCell(1).getStringCellValue() + " " + sheet.getRow(1).getCell(3).getStringCellValue(),
                    sheet.getRow(1).getCell(3).getStringCellValue().equals("Total"));
            // Rows and cells count from 0. Row 2 holds Carnival, and row 3's cell 3 shows
            // Christmas's VERSION 25; startsWith also accepts a numeric cell printed as 25.0.
            assertTrue(sheet.getRow(2).getCell(1).toString() + " " + sheet.getRow(3).getCell(1), sheet.getRow(2).getCell(1).toString().equals("Carnival")
                    && sheet.getRow(3).getCell(3).toString().startsWith("25"));
        }
        assertTrue(dashboard("event=deleteindicator indicatorID=" + copy).contains("json: true"));
        assertFalse(dashboard("event=indicators").contains("\"id\":\"" + copy + "\""));
    }

    @Test
    public void aCopiedIndicatorsFilterChangesAloneNotTheOriginals() {
        openDashboard("admin");
        String id = find("json: \"(.*)\"", dashboard("event=createindicator"));
        dashboard("event=indicatorFilter indicatorID=" + id + " rest=POST body=" + encode("{\"id\":\"name\",\"defaultValue\":\"A\"}"));
        String copy = find("json: \"(.*)\"", dashboard("event=copyindicator destinationAreaID=ISS indicatorID=" + id));
        // The original must keep A, so the copy got its own filter rather than sharing the
        // original's.
        dashboard("event=indicatorFilter indicatorID=" + copy + " rest=PUT body=" + encode("{\"id\":\"name\",\"defaultValue\":\"B\"}"));
        assertTrue(dashboard("event=indicatorFilter indicatorID=" + copy).contains("\"defaultValue\":\"B\""));
        String out = dashboard("event=indicatorFilter indicatorID=" + id);
        assertTrue(out, out.contains("\"defaultValue\":\"A\""));
    }

    @Test
    public void aTestedQueryMayOnlyReadDataWithTheIndicatorsFiltersAndTheMandatoryColumns() {
        openDashboard("admin");
        String id = find("json: \"(.*)\"", dashboard("event=createindicator"));
        String test = "event=testIndicator indicatorID=" + id + " sqlQuery=";
        // Both the ; and the DELETE are listed. Slashes print as \/ because the message sits
        // inside JSON.
        String out = dashboard(test + encode("select 1 \"id\" from dual; delete from DIF.JASPERREPORTTEMPLATE"));
        assertTrue(out, out.contains("It has:<ul><li>;<\\/li><li>DELETE<\\/li><\\/ul>"));
        out = dashboard(test + encode("show tables"));
        assertTrue(out, out.contains("It has:<ul><li>SHOW<\\/li><\\/ul>"));
        // The colon inside 'a:b' is not taken for a parameter; only :other, which has no filter,
        // is listed.
        out = dashboard(test + encode("select 1 \"id\" from dual where 'a:b' = :other"));
        assertTrue(out, out.contains("does not have:<ul><li>:other<\\/li><\\/ul>"));
        out = dashboard(test + encode("select 1 \"id\", 2 \"key\" from dual"));
        assertTrue(out, out.contains("must give the columns"));
    }

    @Test
    public void onlyAUsersIndicatorIsDeletedAndOnlyAnAdministratorEditsAnArea() {
        openDashboard("admin");
        // Even the admin may not delete a built-in indicator.
        String out = dashboard("event=deleteindicator indicatorID=ISS.BY_DAY_EXECUTION");
        assertTrue(out, out.contains("not allowed to delete the indicator ISS.BY_DAY_EXECUTION"));
        out = run("stage=dashboardmanagerserver event=createindicator " + AREA.replace("areaID=ISS", "areaID=none"));
        assertTrue(out, out.contains("Must select an area to create the indicator on."));
        // ISS is made visible for monitor. A monitor configuration then lists it, another
        // configuration lists none, and editorMode=true lists it anyway.
        dashboard("event=areas rest=PUT body=" + encode("{\"id\":\"ISS\",\"visibleFor\":\"monitor\"}"));
        assertTrue(dashboard("event=areas configurationID=monitor").contains("\"id\":\"ISS\""));
        assertTrue(dashboard("event=areas configurationID=other").contains("\"total\":0"));
        assertTrue(dashboard("event=areas configurationID=other editorMode=true").contains("\"id\":\"ISS\""));
        openDashboard("ddmuser");
        out = dashboard("event=areas rest=PUT body=" + encode("{\"id\":\"ISS\",\"visibleFor\":\"\"}"));
        assertTrue(out, out.contains("The Area is not authorized as editable for the current session!"));
    }

    @Test
    public void onlyAnAdministratorChangesABuiltInIndicator() {
        openDashboard("ddmuser");
        // ddmuser cannot hide the built-in indicator, which stays listed; the admin's same PUT
        // succeeds.
        String out = dashboard("event=indicators rest=PUT body=" + encode("{\"id\":\"ISS.BY_DAY_EXECUTION\",\"visible\":\"false\"}"));
        assertTrue(out, out.contains("The Indicator is not authorized as editable for the current session!"));
        assertTrue(dashboard("event=indicators").contains("\"id\":\"ISS.BY_DAY_EXECUTION\""));
        openDashboard("admin");
        out = dashboard("event=indicators rest=PUT body=" + encode("{\"id\":\"ISS.BY_DAY_EXECUTION\",\"visible\":\"true\"}"));
        assertTrue(out, out.contains("\"success\":true"));
    }
}
