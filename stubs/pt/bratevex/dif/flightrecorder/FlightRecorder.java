/*
 * Stand-in for the framework's FlightRecorder: holds the recordings (in memory; what is added to
 * getRecordings() is recorded), the sessions and users to record, and whether recording is
 * suspended. The runner hands it each request: while the recorder is on (active and not suspended)
 * a request of a user to record is recorded, with its stage, event, time and parameters.
 */
package pt.bratevex.dif.flightrecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.log.LogLevel;

public final class FlightRecorder {

    private static final List<RecorderEntry> RECORDINGS = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> SESSIONS_TO_RECORD = Collections.synchronizedSet(new LinkedHashSet<>());
    private static volatile List<String> usersToRecord = new ArrayList<>();
    private static volatile boolean suspended;

    private FlightRecorder() {
    }

    public static List<RecorderEntry> getRecordings() {
        return RECORDINGS;
    }

    /** The recording with the id, or null. */
    public static RecorderEntry getRecording(Long id) {
        synchronized (RECORDINGS) {
            for (RecorderEntry recording : RECORDINGS) {
                if (recording.getId().equals(id)) {
                    return recording;
                }
            }
        }
        return null;
    }

    /** The recordings of a session, oldest first. */
    public static List<RecorderEntry> getRecordingsForSessionID(String sessionID) {
        List<RecorderEntry> result = new ArrayList<>();
        synchronized (RECORDINGS) {
            for (RecorderEntry recording : RECORDINGS) {
                if (sessionID.equals(recording.getSessionID())) {
                    result.add(recording);
                }
            }
        }
        return result;
    }

    public static Set<String> getSessionsToRecord() {
        return SESSIONS_TO_RECORD;
    }

    public static void addSessionToRecord(String sessionID) {
        SESSIONS_TO_RECORD.add(sessionID);
    }

    public static void removeSessionToRecord(String sessionID) {
        SESSIONS_TO_RECORD.remove(sessionID);
    }

    public static List<String> getUsersToRecord() {
        return usersToRecord;
    }

    public static void setUsersToRecord(List<String> users) {
        usersToRecord = new ArrayList<>(users);
    }

    /** Records the request (of the stage and event, that took the time in milliseconds) if the recorder is on and its user is one to record. */
    public static void recordRequest(IDIFContext context, String stageID, String eventID, long milliseconds) {
        if (!FlightRecorderConfiguration.getInstance().getActive() || suspended || !context.getSession().isLogged()
                || usersToRecord.stream().noneMatch(context.getSession().getUser().getID()::equalsIgnoreCase)) {
            return;
        }
        JSONObject parameters = new JSONObject();
        for (Map.Entry<String, Object> parameter : context.getRequest().getParameters().entrySet()) {
            parameters.put(parameter.getKey(), parameter.getKey().toLowerCase().contains("pass") ? "***" : String.valueOf(parameter.getValue()));
        }
        DEMRegistryImpl.Stage stage = DEMRegistryImpl.getRegistry().getStage(stageID);
        RecorderEntry recording = new RecorderEntry(context.getSession().getSessionID(), String.valueOf(context.getRequest().getClient().getAttribute("ClientRemoteAddress")),
                context.getSession().getUser().getID(), context.getSession().getUser().getName());
        recording.getLogEntries().add(new FlightRecorderLogEntry(ActivityType.REQUEST, stage == null ? null : stage.getEntityClass().getName(), LogLevel.INFO,
                stageID + (eventID.isEmpty() ? "" : ":" + eventID) + " (" + milliseconds + " ms)",
                new JSONObject().put("stage", stageID).put("event", eventID).put("time", milliseconds).put("parameters", parameters)));
        RECORDINGS.add(recording);
    }

    /** Resumes recording. */
    public static void startup() {
        suspended = false;
    }

    public static void suspend() {
        suspended = true;
    }

    public static boolean isSuspended() {
        return suspended;
    }
}
