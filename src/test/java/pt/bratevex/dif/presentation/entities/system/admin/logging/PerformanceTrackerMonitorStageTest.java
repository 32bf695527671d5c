/*
 * Checks the performance monitor stage through the runner. It looks at the JSON and result text
 * that the stage returns for top services, slow SQL and SQL errors, and at how it builds the
 * dashboard. The first test produces real slow and failing queries through the listings stage. The
 * other tests add entries straight to the slow-SQL list, the error list and the stage-request list
 * of the registered IPerformanceLogger. These lists are reached through static getters and the
 * registry, so each assertion filters by text that only its own entries contain.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import pt.bratevex.dif.flightrecorder.SQLExecutionLog;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.jdbc.DatabaseConnectionSQLLogger;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.admin.RepositoryRows;
import pt.bratevex.dif.utils.logging.performance.IPerformanceLogger;
import pt.bratevex.dif.utils.logging.performance.StageRequestEntry;

public class PerformanceTrackerMonitorStageTest extends RunnerTestSupport {

    static {
        // A static block runs when the class loads, which is before any test runs. The SQL logger
        // therefore finds this slow-SQL limit already set when the listing queries below are
        // executed.
        System.setProperty("DatabaseConnectionSQLLogger.slowSQLLimit", "20");
    }

    @Test
    public void theRequestsServedAndTheSlowAndFailedSQLRunAreRecorded() throws Exception {
        // Listing 71 generates 3,000,000 rows with the H2 system_range function and keeps those
        // where X mod 1,000,000 is 1. Only X = 1, 1000001 and 2000001 pass, so it returns three
        // rows. The full scan is what should push it past the limit of 20.
        RepositoryRows.insert("insert into DIF.LISTING (ID, NAME, TYPE, SQL) values (?, ?, ?, ?)", 71, "Slow", "S",
                "select X NAME, '201415' CD_LECTIVO from system_range(1, 3000000) where mod(X, 1000000) = 1");
        // The misspelt keyword makes listing 72 fail with a syntax error, which gives the
        // sqlErrors event one entry to find.
        RepositoryRows.insert("insert into DIF.LISTING (ID, NAME, TYPE, SQL) values (?, ?, ?, ?)", 72, "Broken", "S", "selec NAME from DUAL");
        login();
        // Both listings go through the same stage and event, so their requests should add up under
        // a single service entry.
        run("stage=listingssqllistviewstage event=listingData rest=GET listingID=71", "stage=listingssqllistviewstage event=listingData rest=GET listingID=72");
        String out = run("stage=performancetrackermonitorstage event=topservices");
        // The service id joins the stage and the event with a colon. A totalExecutions of 2 stands
        // for the two listing requests above.
        assertTrue(out, out.contains("\"id\":\"listingssqllistviewstage:listingData\",\"eventID\":\"listingData\","
                + "\"stageID\":\"listingssqllistviewstage\",\"totalExecutions\":2"));
        out = run("stage=performancetrackermonitorstage event=slowsql filterSlowSQLText=system_range");
        // system_range appears only in listing 71's SQL, so exactly one slow entry should match.
        assertTrue(out, out.contains("\"total\":1") && out.contains("mod(X, 1000000) = 1"));
        out = run("stage=performancetrackermonitorstage event=sqlErrors filterSQLErrorText=DUAL");
        // The error entry keeps the exception class name, so the H2 syntax-error class shows up in
        // the grid.
        assertTrue(out, out.contains("\"total\":1") && out.contains("JdbcSQLSyntaxErrorException"));
    }

    @Test
    public void theSlowAndFailedSQLAndTheTopServicesAreShown() {
        login();
        // Adding entries directly gives known SQL text without having to make a query really slow
        // or really fail.
        DatabaseConnectionSQLLogger.getSlowSQL().add(new SQLExecutionLog("select * from dif.server", new Date(), new Date(), "at Slow.run", null));
        DatabaseConnectionSQLLogger.getLastErrors().add(new SQLExecutionLog("select name from dif.nosuchtable where id = 1", new Date(), new Date(), "at Failed.run", "Table not found"));
        IPerformanceLogger logger = DIFIoCRegistry.getRegistry().getImplementation(IPerformanceLogger.class);
        // The averageExecutionTime of 100 asserted below matches 400 divided by 4. The other entry
        // has a figure of 900 for both total and average, so it is ahead of this one on either
        // measure.
        logger.getStageRequestEntries().add(new StageRequestEntry("auditlogviewer", "Log", 4L, 400L));
        logger.getStageRequestEntries().add(new StageRequestEntry("accesslogviewer", "alllogs", 1L, 900L));

        String out = run("stage=performancetrackermonitorstage");
        // With no event, the stage renders the dashboard, which includes a maxRAM result.
        assertTrue(out, out.contains("result: maxRAM = "));
        out = run("stage=performancetrackermonitorstage event=slowsql filterSlowSQLText=dif.server");
        assertTrue(out, out.contains("\"total\":1") && out.contains("select * from dif.server"));
        // %20 is a URL-encoded space. The filter text "not found" appears only in the error
        // message, not in the SQL, so the filter must also search error messages.
        out = run("stage=performancetrackermonitorstage event=sqlErrors filterSQLErrorText=not%20found");
        // The grid shows the SQL reformatted, with a line break after "from" that JSON escapes as
        // \n.
        assertTrue(out, out.contains("\"total\":1") && out.contains("from\\n"));
        out = run("stage=performancetrackermonitorstage event=topservices");
        // Services are shown with their stage id in brackets followed by a display title.
        assertTrue(out, out.indexOf("[accesslogviewer] Access Log viewer") < out.indexOf("[auditlogviewer] Audit Log Viewer"));
        assertTrue(out, out.contains("\"averageExecutionTime\":100"));
    }

    @Test
    public void theDashboardIsBuiltOnceAndRebuiltOnRequest() {
        login();
        // The first call builds the dashboard. The second call must reuse it and so must not
        // report a refresh.
        run("stage=performancetrackermonitorstage");
        String out = run("stage=performancetrackermonitorstage");
        assertFalse(out, out.contains("Dashboard refreshed"));
        out = run("stage=performancetrackermonitorstage refresh=true");
        assertTrue(out, out.contains("message: info: Dashboard refreshed"));
    }

    @Test
    public void aFilterThatMatchesNoSQLGivesAnEmptyGrid() {
        login();
        DatabaseConnectionSQLLogger.getSlowSQL().add(new SQLExecutionLog("select 1", new Date(), new Date(), "at Slow.run", null));
        // No slow entry contains the text "update", so the grid is empty and reports a total of 0.
        assertTrue(run("stage=performancetrackermonitorstage event=slowsql filterSlowSQLText=update").contains("\"total\":0"));
    }
}
