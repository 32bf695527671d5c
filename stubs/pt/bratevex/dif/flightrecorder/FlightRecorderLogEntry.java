/* Stand-in for the framework's FlightRecorderLogEntry: one activity of a recording (a request, SQL, an exception or a log line), with the object it concerns as JSON. */
package pt.bratevex.dif.flightrecorder;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import pt.bratevex.log.LogLevel;

public class FlightRecorderLogEntry {

    /** The object an entry concerns, as JSON. */
    public static class RecordedObject {

        private final JSONObject jsonObject;

        RecordedObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }

    private static final AtomicLong IDS = new AtomicLong();

    private final Long id = IDS.incrementAndGet();
    private final Date timeStamp = new Date();
    private final ActivityType activityType;
    private final String className;
    private final LogLevel logLevel;
    private final String objectPreview;
    private final RecordedObject object;

    public FlightRecorderLogEntry(ActivityType activityType, String className, LogLevel logLevel, String objectPreview, JSONObject object) {
        this.activityType = activityType;
        this.className = className;
        this.logLevel = logLevel;
        this.objectPreview = objectPreview;
        this.object = object == null ? null : new RecordedObject(object);
    }

    public Long getId() {
        return id;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public String getClassName() {
        return className;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getObjectPreview() {
        return objectPreview;
    }

    public RecordedObject getObject() {
        return object;
    }
}
