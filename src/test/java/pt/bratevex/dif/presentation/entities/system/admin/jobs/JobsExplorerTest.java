/*
 * Exercises the jobs explorer through the runner: waking a job, reading its execution and feedback
 * logs, and pausing and resuming it with a time-of-day or an interval schedule. Jobs are found by
 * name in the jobs grid, and changes are sent as PUT actions through put. Several tests share the
 * same job, so a schedule or active state left behind by one can be seen by the next.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class JobsExplorerTest extends RunnerTestSupport {

    /** The id of the job the start added under the name. */
    private String jobID(String name) {
        // Needs "jobID" directly followed by "jobName" in the grid's JSON; the name is quoted so
        // that characters such as ':' are matched literally.
        Matcher matcher = Pattern.compile("\"jobID\":(\\d+),\"jobName\":\"" + Pattern.quote(name) + "\"").matcher(run("stage=jobsexplorer event=jobs"));
        assertTrue(name, matcher.find());
        return matcher.group(1);
    }

    /**
     * Sends an action for one job; "actionParam" is only added when a parameter is given.
     */
    private String put(String id, String action, String parameter) {
        return run("stage=jobsexplorer event=jobs rest=PUT body={\"id\":\"" + id + "\",\"action\":\"" + action + "\""
                + (parameter == null ? "" : ",\"actionParam\":\"" + parameter + "\"") + "}");
    }

    @Test
    public void aJobWokenRunsAndItsExecutionIsLogged() {
        login();
        String id = jobID("Caches: invalidate caches");
        assertTrue(run("stage=jobsexplorer event=wakeJob jobID=" + id).contains("json: true"));
        // The woken job has already finished by the time this call returns its state.
        assertTrue(run("stage=jobsexplorer event=isJobRunning jobID=" + id).contains("json: false"));
        String out = run("stage=jobsexplorer event=executionlog jobID=" + id);
        assertTrue(out, out.contains("\"executionNumber\":1"));
        assertTrue(out, out.contains("\"state\":\"SUCCESS\""));
        // The feedback of the first execution, numbered 1 as the log above shows.
        out = run("stage=jobsexplorer event=executionFeedbackLog jobID=" + id + " jobExecutionID=1");
        assertTrue(out, out.contains("\"feedback\":\"Cache \\\"identity\\\": 0 entries removed.\""));
    }

    @Test
    public void aJobResumesOnlyWithASchedule() {
        login();
        String id = jobID("Caches: invalidate caches");
        assertTrue(put(id, "pause", null).contains("\"active\":false"));
        // A paused job with no schedule is refused with this message and stays paused.
        assertTrue(put(id, "resume", null).contains("Define an interval or a time of day before resuming the job."));
        String out = put(id, JobsExplorer.TIMEOFDAY, "14:30");
        assertTrue(out, out.contains("\"runTimeOfDay\":\"14:30\""));
        // Setting a time of day clears any interval.
        assertTrue(out, out.contains("\"runIntervalInSeconds\":null"));
        assertTrue(put(id, "resume", null).contains("\"active\":true"));
        out = put(id, JobsExplorer.INTERVAL, "90");
        // 90 seconds is shown as "1m 30s", and setting an interval clears the time of day.
        assertTrue(out, out.contains("\"runIntervalInSeconds\":\"1m 30s\""));
        assertTrue(out, out.contains("\"runTimeOfDay\":null"));
    }

    @Test
    public void aPausedJobIsNotRunWhenWoken() {
        login();
        String id = jobID("Identity: refresh identity manager cache");
        put(id, "pause", null);
        run("stage=jobsexplorer event=wakeJob jobID=" + id);
        // The wake had no effect while the job was paused, so its log is still empty.
        assertTrue(run("stage=jobsexplorer event=executionlog jobID=" + id).contains("\"total\":0"));
        put(id, "resume", null);
        // After resuming, the log is no longer empty even though no further wake was sent.
        assertFalse(run("stage=jobsexplorer event=executionlog jobID=" + id).contains("\"total\":0"));
    }

    @Test
    public void withoutAJobNoLogIsGiven() {
        login();
        // No job with id -1, so there is no log.
        assertTrue(run("stage=jobsexplorer event=executionlog jobID=-1").contains("json: null"));
        // No execution id was given, so there is no feedback log.
        assertTrue(run("stage=jobsexplorer event=executionFeedbackLog jobID=1").contains("json: null"));
    }

    @Test
    public void aTimeOfDayGivenInHoursOnlyIsOnTheHourAndTextIsRefused() {
        login();
        String id = jobID("Caches: invalidate caches");
        try {
            String out = put(id, JobsExplorer.TIMEOFDAY, "9");
            // A bare hour is taken as that hour on the hour, 9 giving 9:00.
            assertTrue(out, out.contains("\"runTimeOfDay\":\"9:00\""));
            out = put(id, JobsExplorer.TIMEOFDAY, "noon");
            assertTrue(out, out.contains("Give the time of day as HH:MM, for example 14:30."));
        } finally {
            // Puts an empty time of day back even when an assertion above fails.
            put(id, JobsExplorer.TIMEOFDAY, "");
        }
    }
}
