/*
 * Checks the audit log viewer against three audit rows and one detail row written straight into
 * the repository before the tests. Two rows are from today and one is ten days old, so the default
 * view, which covers the last week, shows two of them. The tests list the applications, filter the
 * log by operation, user and start date, and read the column details of one entry.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.admin.RepositoryRows;

public class AuditLogViewerTest extends RunnerTestSupport {

    private static final String INSERT_LOG = "INSERT INTO DIF.AUDIT_LOG (ID, APP, USERID, ENTITY_NAME, OPERATION, OPERATION_DATE, INSTANCE_ID, PROCESS) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

    @BeforeClass
    public static void auditRows() throws Exception {
        // Builds an instance first, so setup done when RunnerTestSupport is constructed comes
        // before the inserts.
        new AuditLogViewerTest();
        long day = 86_400_000L;
        // Operations are coded C, U and D; row 1's process names this very stage.
        RepositoryRows.insert(INSERT_LOG, 1, "Academic", "ana", "Student", "C", new Timestamp(System.currentTimeMillis()), "7", "stage:auditlogviewer");
        RepositoryRows.insert(INSERT_LOG, 2, "Academic", "rui", "Student", "U", new Timestamp(System.currentTimeMillis()), "7", "batch");
        // Ten days back, so it is left out until filterDataFrom reaches further back.
        RepositoryRows.insert(INSERT_LOG, 3, "Finance", "ana", "Invoice", "D", new Timestamp(System.currentTimeMillis() - 10 * day), "9", "batch");
        // Attached to row 2, the update, with the value before and after the change.
        RepositoryRows.insert("INSERT INTO DIF.AUDITLOGDETAIL (AUDIT_LOG_ID, COLUMN_NAME, PREVIOUS_VALUE, NEW_VALUE) VALUES (?, ?, ?, ?)", 2, "NAME", "Ana", "Ana Silva");
    }

    @Test
    public void theApplicationsTheLogOfTheLastWeekAndAnEntrysDetailsAreShown() {
        login();
        String out = run("stage=auditlogviewer event=applications");
        assertTrue(out, out.contains("Academic") && out.contains("Finance"));
        // No filter given: only the two rows from the last week are listed.
        out = run("stage=auditlogviewer event=Log");
        assertTrue(out, out.contains("\"total\":2"));
        // The code U is shown as "Update", and the entity with its instance id.
        assertTrue(out, out.contains("\"operationCalc\":\"Update\"") && out.contains("Student (id: 7)"));
        // A "stage:" process is shown as the stage's title followed by its id.
        assertTrue(out, out.contains("Audit Log Viewer (auditlogviewer)"));
        out = run("stage=auditlogviewer event=logdetails logid=2");
        assertTrue(out, out.contains("\"columnName\":\"NAME\"") && out.contains("\"newValue\":\"Ana Silva\""));
    }

    @Test
    public void filtersNarrowTheLogAndTheAllOperationAddsNone() {
        login();
        String out = run("stage=auditlogviewer event=Log filteroperation=U");
        assertTrue(out, out.contains("\"total\":1") && out.contains("rui"));
        // A means all operations and adds no condition; starting from 2000 also takes in the
        // ten-day-old row, giving 3.
        out = run("stage=auditlogviewer event=Log filteroperation=A filterDataFrom=01-01-2000");
        assertTrue(out, out.contains("\"total\":3"));
        out = run("stage=auditlogviewer event=Log filteruser=ana filterDataFrom=01-01-2000");
        // Both of ana's rows, the old one included, and none of rui's.
        assertTrue(out, out.contains("\"total\":2"));
        assertFalse(out, out.contains("rui"));
    }

    @Test
    public void noEntrySelectedGivesNoDetails() {
        login();
        // No entry with id -1, so there are no details.
        assertTrue(run("stage=auditlogviewer event=logdetails logid=-1").contains("json: null"));
    }
}
