/*
 * Drives the holiday explorer's calendar through run requests. Holidays are created by POST,
 * listed by GET for a visible interval, changed by PUT and removed by DELETE, and each request
 * names its interval by a start and an end date. The add helper posts one holiday and returns the
 * numeric id from the reply, which later PUT and DELETE bodies quote as EventId. The second test
 * checks that a holiday marked to repeat reappears in each year an interval covers, that a one-off
 * holiday stays in its own year, and that an inactive holiday carries a warning style.
 */
package pt.bratevex.dif.presentation.entities.system.holiday;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class HolidayExplorerTest extends RunnerTestSupport {

    /** A REST request on the calendar, whose visible interval is from start to end. */
    private String calendar(String start, String end, String rest, String body) {
        return run("stage=holidayexplorer event=holidayCalendar startdate=" + start + " enddate=" + end + " rest=" + rest
                + (body == null ? "" : " body=" + body));
    }

    /**
     * Posts one holiday with its day, title, repeat flag and active flag, fails the test unless
     * the reply reports success and an EVT_ID, and returns that id as text.
     */
    private String add(String start, String end, String day, String title, String repeats, String active) {
        String out = calendar(start, end, "POST", "{\"start_dt\":\"" + day + "\",\"evt_title\":\"" + title + "\",\"repeats\":\"" + repeats
                + "\",\"active\":\"" + active + "\"}");
        Matcher id = Pattern.compile("\"EVT_ID\":(\\d+)").matcher(out);
        // The whole reply is the assertion message, so a failure shows the full response.
        assertTrue(out, out.contains("\"success\":true") && id.find());
        return id.group(1);
    }

    @Test
    public void holidaysAddedChangedAndDeletedShowInTheCalendarInterval() {
        login();
        String labour = add("2025-04-28", "2025-06-01", "2025-05-01", "Labour", "true", "1");
        String friday = add("2025-03-31", "2025-05-04", "2025-04-18", "Friday", "false", "1");
        String out = calendar("2025-03-31", "2025-05-04", "GET", null);
        // Dates go in as yyyy-MM-dd and come back as dd-MM-yyyy HH:mm, with a whole-day holiday
        // starting and ending at midnight of its day. Labour was added under a different interval
        // but still shows in this one.
        assertTrue(out, out.contains("\"START_DT\":\"01-05-2025 00:00\",\"END_DT\":\"01-05-2025 00:00\",\"EVT_TITLE\":\"Labour\"")
                && out.contains("\"EVT_TITLE\":\"Friday\""));
        // The PUT body carries only the id, the new day and the new title, and the reply is
        // checked for both changes.
        out = calendar("2025-03-31", "2025-05-04", "PUT", "{\"EventId\":\"" + friday + "\",\"start_dt\":\"2025-04-19\",\"evt_title\":\"Saturday\"}");
        assertTrue(out, out.contains("\"START_DT\":\"19-04-2025 00:00\"") && out.contains("\"EVT_TITLE\":\"Saturday\""));
        calendar("2025-03-31", "2025-05-04", "DELETE", "{\"EventId\":\"" + labour + "\"}");
        out = calendar("2025-03-31", "2025-05-04", "GET", null);
        assertTrue(out, out.contains("Saturday") && !out.contains("Labour"));
    }

    @Test
    public void aRecurringHolidayShowsInEveryYearOfTheIntervalAndAnInactiveOneIsMarked() {
        login();
        add("2030-12-01", "2031-01-04", "2030-12-25", "Christmas", "true", "1");
        // New%20year is URL-encoded and is expected back as New year. Its active flag of 0 is what
        // gives ACTIVE 0 and the warnIcon cell class checked below.
        add("2030-12-01", "2031-01-04", "2031-01-01", "New%20year", "true", "0");
        add("2030-12-01", "2031-01-04", "2030-12-26", "Once", "false", "1");
        String out = calendar("2030-12-20", "2031-01-04", "GET", null);
        assertTrue(out, out.contains("\"START_DT\":\"25-12-2030 00:00\"") && out.contains("\"START_DT\":\"01-01-2031 00:00\"")
                && out.contains("\"EVT_TITLE\":\"Once\""));
        assertTrue(out, out.contains("\"EVT_TITLE\":\"New year\",\"ALL_DAY\":1,\"REPEATS\":1,\"ACTIVE\":0,\"customCellCls\":\"padding5 warnIcon"));
        // One year later the interval still lists the repeating entry in its own year, but it
        // shows neither the one-off holiday nor any text from the year the holidays were added.
        out = calendar("2031-12-20", "2032-01-04", "GET", null);
        assertTrue(out, out.contains("\"START_DT\":\"25-12-2031 00:00\"") && !out.contains("Once"));
        assertFalse(out, out.contains("2030"));
    }
}
