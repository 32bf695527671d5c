/*
 * Checks the flight recorder stage. The tests cover saving and reading back the configuration,
 * listing recordings, and merging the entries of one session. They also check the show flags that
 * drop entry types, live recording of a chosen user's requests while the recorder is on, and that
 * a bad value leaves the configuration unchanged.
 */
package pt.bratevex.dif.presentation.entities.system.admin.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;

import pt.bratevex.dif.flightrecorder.ActivityType;
import pt.bratevex.dif.flightrecorder.FlightRecorder;
import pt.bratevex.dif.flightrecorder.FlightRecorderConfiguration;
import pt.bratevex.dif.flightrecorder.FlightRecorderLogEntry;
import pt.bratevex.dif.flightrecorder.RecorderEntry;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.log.LogLevel;

public class FlightRecorderStageTest extends RunnerTestSupport {

    /**
     * Builds a recording with one entry per given type, each previewed as "<TYPE> preview" with a
     * JSON detail holding the type. It is added to FlightRecorder's recordings so the stage can
     * find it.
     */
    private static RecorderEntry record(String sessionID, ActivityType... types) {
        RecorderEntry recording = new RecorderEntry(sessionID, "127.0.0.1", "ana", "Ana Silva");
        for (ActivityType type : types) {
            recording.getLogEntries().add(new FlightRecorderLogEntry(type, "pt.example." + type, LogLevel.INFO, type + " preview",
                    new JSONObject().put("type", type.name())));
        }
        FlightRecorder.getRecordings().add(recording);
        return recording;
    }

    @Test
    public void theConfigurationIsSavedAndReadBackAndTheRecordingsAreListed() {
        login();
        // %20 is an encoded space after the comma. The users are read back below as admin,ana, so
        // the space is dropped.
        run("stage=flightrecorderstage form=configs active=true logLevelToKeep=ERROR recordRequestLonguerThan=500"
                + " recordRequestsWithExceptions=false recordRequestsWithSQLErrors=true usersToRecord=admin,%20ana");
        String out = run("stage=flightrecorderstage");
        assertTrue(out, out.contains("parameter: active = true") && out.contains("parameter: logLevelToKeep = ERROR"));
        assertTrue(out, out.contains("parameter: recordRequestLonguerThan = 500") && out.contains("parameter: recordRequestsWithExceptions = false"));
        assertTrue(out, out.contains("parameter: usersToRecord = admin,ana"));

        RecorderEntry recording = record("session-a", ActivityType.REQUEST);
        out = run("stage=flightrecorderstage event=recordings filterText=session-a");
        assertTrue(out, out.contains("\"total\":1") && out.contains("\"userName\":\"Ana Silva\""));
        assertTrue(out, out.contains("openEntries(" + recording.getId() + ")") && out.contains("See log"));
    }

    @Test
    public void aSessionsRecordingsAreMergedAndTheShowFlagsDropTheirTypes() {
        login();
        // The two recordings share a session and hold four entries between them. The default view
        // drops LOG, which leaves three.
        RecorderEntry first = record("session-b", ActivityType.REQUEST, ActivityType.SQL);
        record("session-b", ActivityType.LOG, ActivityType.EXCEPTION);
        String out = run("stage=flightrecorderstage event=entries recordingID=" + first.getId());
        assertTrue(out, out.contains("\"total\":3") && out.contains("EXCEPTION preview"));
        assertFalse(out, out.contains("LOG preview"));
        // The JSON detail is embedded as a string, so its quotes arrive escaped.
        assertTrue(out, out.contains("\\\"type\\\": \\\"SQL\\\""));
        // Hiding SQL and showing LOG swaps which type is dropped, so the total stays at three.
        out = run("stage=flightrecorderstage event=entries showSqls=OFF showLogs=ON recordingID=" + first.getId());
        assertTrue(out, out.contains("\"total\":3") && out.contains("LOG preview"));
        assertFalse(out, out.contains("SQL preview"));
    }

    @Test
    public void theRequestsOfAUserToRecordAreRecordedWhileTheRecorderIsOn() {
        login();
        // ADMIN is given in upper case but the logged-in admin is still recorded.
        run("stage=flightrecorderstage form=configs active=true logLevelToKeep=WARN recordRequestLonguerThan=10000 usersToRecord=nobody,ADMIN");
        // The three requests run in order. The first is recorded, the second turns the recorder
        // off, so the third is not recorded.
        run("stage=difhomestage marker=on", "stage=sessionmonitorstage flightRecorder=OFF", "stage=difhomestage marker=off");
        Matcher recording = Pattern.compile("openEntries\\((\\d+)\\)").matcher(run("stage=flightrecorderstage event=recordings filterText=admin"));
        assertTrue(recording.find());
        String out = run("stage=flightrecorderstage event=entries recordingID=" + recording.group(1));
        assertTrue(out, out.contains("\"objectPreview\":\"difhomestage (") && out.contains("\\\"marker\\\": \\\"on\\\""));
        assertFalse(out, out.contains("\\\"marker\\\": \\\"off\\\""));
    }

    @Test
    public void aBadValueLeavesTheConfigurationAndAnUnknownRecordingGivesNothing() {
        login();
        String level = FlightRecorderConfiguration.getInstance().getLogLevelToKeep();
        // The non-numeric duration rejects the whole form, so the FATAL level is not stored
        // either.
        String out = run("stage=flightrecorderstage form=configs logLevelToKeep=FATAL recordRequestLonguerThan=soon");
        assertTrue(out, out.contains("parameter error: recordrequestlonguerthan"));
        assertEquals(level, FlightRecorderConfiguration.getInstance().getLogLevelToKeep());
        // An unknown recording id gives null instead of an empty grid.
        assertTrue(run("stage=flightrecorderstage event=entries recordingID=999999").contains("json: null"));
    }

    @Test
    public void aRecordingWithoutASessionAlsoDropsTheTypesNotShown() {
        login();
        // A recording without a session is not merged with any other, and the default view still
        // drops its LOG entry.
        RecorderEntry recording = record(null, ActivityType.REQUEST, ActivityType.LOG);
        String out = run("stage=flightrecorderstage event=entries recordingID=" + recording.getId());
        assertTrue(out, out.contains("\"total\":1") && out.contains("REQUEST preview"));
        assertFalse(out, out.contains("LOG preview"));
    }
}
