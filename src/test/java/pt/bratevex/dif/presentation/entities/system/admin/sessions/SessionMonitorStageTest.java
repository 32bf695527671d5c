/*
 * Checks the session monitor stage. It lists the current session with its user and runner, and
 * reports the recorder state when the recorder is turned on or off. PUT bodies turn recording of a
 * session on and off, and a PUT for an unknown session changes nothing. The helpers find the
 * current session's id in the grid and URL-encode JSON bodies.
 */
package pt.bratevex.dif.presentation.entities.system.admin.sessions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.flightrecorder.FlightRecorder;
import pt.bratevex.dif.presentation.RunnerTestSupport;

public class SessionMonitorStageTest extends RunnerTestSupport {

    /** The id of the session the grid marks as the current one. */
    private static String currentSessionID(String grid) {
        // The match stays inside one JSON object, because [^{}] cannot cross a brace, so the id
        // belongs to the row marked as the current session.
        Matcher row = Pattern.compile("\\{\"sessionID\":\"([^\"]+)\"[^{}]*current session").matcher(grid);
        assertTrue(grid, row.find());
        return row.group(1);
    }

    /**
     * The JSON is URL-encoded so that its quotes and spaces pass through the run arguments intact.
     */
    private static String body(String json) {
        return URLEncoder.encode(json, StandardCharsets.UTF_8);
    }

    @Test
    public void theSessionIsListedWithItsUserAndTheRecorderStateShown() {
        login();
        String out = run("stage=sessionmonitorstage event=sessions");
        assertTrue(out, out.contains("\"userID\":\"admin\"") && out.contains("\"software\":\"DIFRunner "));
        currentSessionID(out);
        out = run("stage=sessionmonitorstage flightRecorder=ON");
        // Turning the recorder on reports it as Active, with no job id.
        assertTrue(out, out.contains("result: flightRecorderState = Active") && out.contains("result: jobID = null"));
        assertTrue(run("stage=sessionmonitorstage flightRecorder=OFF").contains("result: flightRecorderState = Inactive"));
    }

    @Test
    public void aPutTurnsTheRecordingOfAnExistingSessionOnAndOff() {
        login();
        String id = currentSessionID(run("stage=sessionmonitorstage event=sessions"));
        // monitorActive true adds the session to FlightRecorder's sessions to record.
        String out = run("stage=sessionmonitorstage event=sessions rest=PUT body=" + body("{\"id\":\"" + id + "\",\"monitorActive\":\"true\"}"));
        assertTrue(out, FlightRecorder.getSessionsToRecord().contains(id));
        // The row then offers to deactivate monitoring and links to the recordings filtered by
        // this session id.
        assertTrue(out, out.contains("Deactivate monitoring") && out.contains("filterText=" + id));
        // The value "no" takes the session off the list again.
        run("stage=sessionmonitorstage event=sessions rest=PUT body=" + body("{\"id\":\"" + id + "\",\"monitorActive\":\"no\"}"));
        assertFalse(FlightRecorder.getSessionsToRecord().contains(id));
    }

    @Test
    public void aPutForASessionThatIsGoneChangesNothing() {
        login();
        // An unknown session id gives success false and adds nothing.
        String out = run("stage=sessionmonitorstage event=sessions rest=PUT body=" + body("{\"id\":\"gone\",\"monitorActive\":\"true\"}"));
        assertTrue(out, out.contains("\"success\":false"));
        assertFalse(FlightRecorder.getSessionsToRecord().contains("gone"));
    }
}
