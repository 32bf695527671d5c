/*
 * Checks the access log viewer against three access rows written straight into the repository
 * before the tests: two recent and one twenty days old, one of them carrying an error report. The
 * tests read the list through the runner and narrow it by dates, user and error text.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.admin.RepositoryRows;

public class AccessLogViewerTest extends RunnerTestSupport {

    private static final String INSERT = "INSERT INTO DIF.ACCESSLOG (ACCESS_DATE, USER_ID, STAGE_ID, ERROR_REPORT) VALUES (?, ?, ?, ?)";

    @BeforeClass
    public static void accessRows() throws Exception {
        // Builds an instance first, so setup done when RunnerTestSupport is constructed comes
        // before the inserts.
        new AccessLogViewerTest();
        long now = System.currentTimeMillis();
        // One minute ago, now and twenty days ago; the twenty-day row lies outside the today-only
        // range filtered below.
        RepositoryRows.insert(INSERT, new Timestamp(now - 60_000L), "ana", "accesslogviewer", null);
        RepositoryRows.insert(INSERT, new Timestamp(now), "rui", "nosuchstage", "NullPointerException");
        RepositoryRows.insert(INSERT, new Timestamp(now - 20L * 86_400_000L), "ana", "accesslogviewer", null);
    }

    @Test
    public void theAccessesAreListedNewestFirstWithTheirStages() {
        login();
        String out = run("stage=accesslogviewer event=alllogs");
        // With no filter, all three rows are listed, the old one included.
        assertTrue(out, out.contains("\"total\":3"));
        // The newest row, for an unknown stage, comes before the known stage shown with its id and
        // title.
        assertTrue(out, out.indexOf("nosuchstage") < out.indexOf("[accesslogviewer] Access Log viewer"));
        assertTrue(out, out.contains("Service: [performancetrackerservice]"));
    }

    @Test
    public void filtersByDaysUserAndError() {
        login();
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // Dates are given as dd-MM-yyyy; a range from today to today keeps the two rows from
        // today.
        String out = run("stage=accesslogviewer event=alllogs filterDataFrom=" + today + " filterDataUntil=" + today);
        assertTrue(out, out.contains("\"total\":2"));
        out = run("stage=accesslogviewer event=alllogs filterUser=ana");
        assertTrue(out, out.contains("\"total\":2"));
        assertFalse(out, out.contains("rui"));
        // The error text is matched as a part of the report: "Pointer" finds only the
        // NullPointerException row.
        out = run("stage=accesslogviewer event=alllogs filterErrorText=Pointer");
        assertTrue(out, out.contains("\"total\":1") && out.contains("rui"));
    }
}
