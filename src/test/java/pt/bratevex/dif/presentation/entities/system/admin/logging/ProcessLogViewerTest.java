/*
 * Checks the process log viewer against three PROCESSLOG rows that are inserted once for the whole
 * class. The tests cover the default window, newest-first order, the success and instance filters
 * with their ALL choice, and the rejection of a non-numeric instance id.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.admin.RepositoryRows;

public class ProcessLogViewerTest extends RunnerTestSupport {

    private static final String INSERT = "INSERT INTO DIF.PROCESSLOG (ID, PROCESS_TYPE_ID, USER_ID, EXECUTION_DATE, SUCCESS) VALUES (?, ?, ?, ?, ?)";

    @BeforeClass
    public static void processRows() throws Exception {
        new ProcessLogViewerTest();
        long now = System.currentTimeMillis();
        // The rows are dated one hour, one minute and 30 days (30 × 86,400,000 ms) before now.
        // Only the first two fall inside the last week.
        RepositoryRows.insert(INSERT, 1, "enrolment", "ana", new Timestamp(now - 3_600_000L), true);
        RepositoryRows.insert(INSERT, 2, "enrolment", "rui", new Timestamp(now - 60_000L), false);
        RepositoryRows.insert(INSERT, 3, "payments", "ana", new Timestamp(now - 30L * 86_400_000L), true);
    }

    @Test
    public void theLastWeeksExecutionsAreListedNewestFirst() {
        login();
        String out = run("stage=processlogviewer event=Log");
        // A total of 2 shows that the 30-day-old payments row is outside the default window.
        assertTrue(out, out.contains("\"total\":2"));
        // Newest first means the row dated one minute ago comes before the row dated one hour ago.
        assertTrue(out, out.indexOf("\"userId\":\"rui\"") < out.indexOf("\"userId\":\"ana\""));
        assertFalse(out, out.contains("payments"));
    }

    @Test
    public void successAndInstanceFiltersAndTheAllChoice() {
        login();
        String out = run("stage=processlogviewer event=Log filterSuccess=false");
        assertTrue(out, out.contains("\"total\":1") && out.contains("rui"));
        // ALL removes the success filter, so only the instance filter applies and it picks row 2.
        out = run("stage=processlogviewer event=Log filterSuccess=ALL filterinstanceid=2");
        assertTrue(out, out.contains("\"total\":1") && out.contains("\"id\":2"));
        out = run("stage=processlogviewer");
        // The yes/no options start with ALL, and that choice is what lifts the filter.
        assertTrue(out, out.contains("property: optionsYesNo = [ALL=All, true=Yes, false=No]"));
    }

    @Test
    public void aNonNumericInstanceIsAParameterError() {
        login();
        // The error names the parameter in lower case.
        String out = run("stage=processlogviewer event=Log filterinstanceid=two");
        assertTrue(out, out.contains("parameter error: filterinstanceid"));
    }
}
