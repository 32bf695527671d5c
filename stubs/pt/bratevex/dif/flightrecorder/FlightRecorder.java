/*
 * Stand-in for the framework's FlightRecorder: holds the recordings (in memory; what is added to
 * getRecordings() is recorded), the sessions and users to record, and whether recording is
 * suspended. It records nothing by itself.
 */
package pt.bratevex.dif.flightrecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
