/* Stand-in for the framework's RecorderEntry: one flight recording (a request of a session, user and client address) and the entries it holds. */
package pt.bratevex.dif.flightrecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class RecorderEntry {

    private static final AtomicLong IDS = new AtomicLong();

    private final Long id = IDS.incrementAndGet();
    private final Date timeStamp = new Date();
    private final String sessionID;
    private final String clientIP;
    private final String userID;
    private final String userName;
    private final List<FlightRecorderLogEntry> logEntries = Collections.synchronizedList(new ArrayList<>());

    public RecorderEntry(String sessionID, String clientIP, String userID, String userName) {
        this.sessionID = sessionID;
        this.clientIP = clientIP;
        this.userID = userID;
        this.userName = userName;
    }

    public Long getId() {
        return id;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getClientIP() {
        return clientIP;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    /** The recording's entries; what is added here is part of the recording. */
    public List<FlightRecorderLogEntry> getLogEntries() {
        return logEntries;
    }
}
