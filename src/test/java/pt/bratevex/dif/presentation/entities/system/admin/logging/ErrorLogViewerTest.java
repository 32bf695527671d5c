/*
 * Checks the error log viewer against three error rows written straight into the repository before
 * the tests: one from now, one from three days ago and one from twenty days ago, across two
 * applications. The tests list applications and errors, filter by application and date, and save
 * the warning settings through the configuration form. Those settings live in the
 * LoggingConfiguration instance, which every test shares, so each assertion on them reads the
 * value right after setting it.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.admin.RepositoryRows;
import pt.bratevex.dif.utils.logging.LoggingConfiguration;

public class ErrorLogViewerTest extends RunnerTestSupport {

    private static final String INSERT = "INSERT INTO DIF.ERRORLOG (ERRO_DATE, APP_NAME, ERROR_DESCRIPTION) VALUES (?, ?, ?)";

    @BeforeClass
    public static void errorRows() throws Exception {
        // Builds an instance first, so setup done when RunnerTestSupport is constructed comes
        // before the inserts.
        new ErrorLogViewerTest();
        long now = System.currentTimeMillis();
        RepositoryRows.insert(INSERT, new Timestamp(now), "Academic", "NullPointerException in enrolment");
        RepositoryRows.insert(INSERT, new Timestamp(now - 3L * 86_400_000L), "Finance", "Payment gateway timeout");
        // Twenty days back; the only filters used below either look at one day three days ago or
        // leave dates out.
        RepositoryRows.insert(INSERT, new Timestamp(now - 20L * 86_400_000L), "Academic", "Lost connection");
    }

    @Test
    public void theApplicationsAndTheirErrorsAreListedAndTheNoticeSettingsSaved() {
        login();
        String out = run("stage=errorlogviewer event=applications");
        // Two applications, Academic and Finance, however many errors each has.
        assertTrue(out, out.contains("\"total\":2") && out.contains("Finance"));
        out = run("stage=errorlogviewer event=errorLogs filterApplication=Finance");
        // One Finance error, with the handler that opens its details.
        assertTrue(out, out.contains("\"total\":1") && out.contains("verErrorLog()") && out.contains("Payment gateway timeout"));
        // A form post, with the values as they go into the configuration.
        run("stage=errorlogviewer form=configurationForm warningEmail=ops@example.org warningSubject=Errors warningBody=See%20the%20log");
        // The address is read back from the configuration instance right after the post.
        assertEquals("ops@example.org", LoggingConfiguration.getInstance().getErrorLogEmailAddress());
        out = run("stage=errorlogviewer");
        // Reopening the stage fills the form from the saved settings, the body decoded from
        // See%20the%20log.
        assertTrue(out, out.contains("parameter: warningSubject = Errors") && out.contains("parameter: warningBody = See the log"));
    }

    @Test
    public void theDateRangeIncludesTheUntilDayAndABlankSettingIsKept() {
        login();
        // The day of the three-day-old row, as dd-MM-yyyy.
        String day = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - 3L * 86_400_000L));
        // From and until on the same day: the whole of that day is included, so the row is found
        // even though it was written later than midnight.
        String out = run("stage=errorlogviewer event=errorLogs filterDataFrom=" + day + " filterDataUntil=" + day);
        assertTrue(out, out.contains("\"total\":1") && out.contains("Payment gateway timeout"));
        // Two posts in one run, the second with a blank address.
        run("stage=errorlogviewer form=configurationForm warningEmail=first@example.org",
                "stage=errorlogviewer form=configurationForm warningEmail=");
        // The blank address did not replace the one saved first.
        assertEquals("first@example.org", LoggingConfiguration.getInstance().getErrorLogEmailAddress());
    }

    @Test
    public void aDateThatIsNoDateFailsTheSearch() {
        login();
        // A value that does not parse as a date ends the search with a ParseException in the
        // output.
        String out = run("stage=errorlogviewer event=errorLogs filterDataFrom=yesterday");
        assertTrue(out, out.contains("exception: java.text.ParseException"));
    }
}
