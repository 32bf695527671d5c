/*
 * Checks that the report areas editor copies the chosen areas of a template onto every instance of
 * that template. Before any test runs, a template is stored with three areas and two instances.
 * The editor lists the selected areas, runs the update and counts the copied rows through SQL. The
 * editor is refused without a login or without a template id.
 */
package pt.bratevex.dif.presentation.entities.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.admin.RepositoryRows;

public class ReportAreasEditorStageTest extends RunnerTestSupport {

    /**
     * Inserts one area with the given id, template, title, type and content.
     */
    private static final String AREA = "insert into DIF.REPORTTEMPLATEAREA (ID, REPORT_TEMPLATE_ID, TITLE, TYPE, CONTENT) values (?, ?, ?, ?, ?)";

    @BeforeClass
    public static void templateWithAreasAndInstances() throws SQLException {
        // Template 501 gets areas 511 (HTML), 512 (FM) and 513 (CHART), plus instances 531 and
        // 532.
        RepositoryRows.insert("insert into DIF.REPORTTEMPLATE (ID) values (?)", 501L);
        RepositoryRows.insert(AREA, 511L, 501L, "Header", "HTML", "<h1>New header</h1>");
        RepositoryRows.insert(AREA, 512L, 501L, "Body", "FM", "${body}");
        RepositoryRows.insert(AREA, 513L, 501L, "Chart", "CHART", "bars");
        for (long instance = 531; instance <= 532; instance++) {
            RepositoryRows.insert("insert into DIF.REPORTINSTANCE (ID, REPORT_TEMPLATE_ID) values (?, ?)", instance, 501L);
        }
    }

    /**
     * Returns the first column of the first row, so it suits single-row count queries. Both the
     * statement and the result set are closed on exit.
     */
    private static long count(String sql) throws SQLException {
        try (Statement statement = DIFRepositoryFactory.getSession().connection().createStatement(); ResultSet rows = statement.executeQuery(sql)) {
            rows.next();
            return rows.getLong(1);
        }
    }

    @Test
    public void theSelectedAreasOfATemplateAreCopiedOntoItsInstances() throws SQLException {
        login();
        assertTrue(run("stage=reportareaseditorstage reportTemplateID=501").contains("result: instancesTotal = 2"));
        String out = run("stage=reportareaseditorstage event=updatableAreas reportTemplateID=501 _gridID=updatableAreas selectedIDs=511,512");
        // Selecting 511 and 512 gives two rows. The FM type is shown as "FreeMarker template".
        assertTrue(out, out.contains("\"total\":2") && out.contains("\"typeCalc\":\"HTML\"") && out.contains("\"typeCalc\":\"FreeMarker template\""));
        out = run("stage=reportareaseditorstage event=updateReportAreas reportTemplateID=501");
        assertTrue(out, out.contains("\"processed\":\"2\""));
        // Area 511 is copied to both instances with its new content: 1 area × 2 instances = 2
        // rows.
        assertEquals(2, count("select count(*) from DIF.REPORTINSTANCEAREA where REPORT_TEMPLATE_AREA_ID = 511 and CONTENT = '<h1>New header</h1>'"));
        // Two selected areas × two instances = 4 rows. The chart area 513 is not copied.
        assertEquals(4, count("select count(*) from DIF.REPORTINSTANCEAREA"));
    }

    @Test
    public void theEditorNeedsATemplateAndALoggedSession() {
        // Without a login the template is refused. After login, a missing template id is refused
        // with the same exception.
        assertTrue(run("stage=reportareaseditorstage reportTemplateID=501").contains("exception: pt.bratevex.dif.reporting.engine.exceptions.UnauthorizedReportAccess"));
        login();
        assertTrue(run("stage=reportareaseditorstage").contains("exception: pt.bratevex.dif.reporting.engine.exceptions.UnauthorizedReportAccess"));
    }
}
