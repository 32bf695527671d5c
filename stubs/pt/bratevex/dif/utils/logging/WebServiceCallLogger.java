/* Stand-in for the framework's web service call logger: keeps failed calls in memory (purged by LoggerPurgeJob) and writes them to the log. */
package pt.bratevex.dif.utils.logging;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WebServiceCallLogger implements IWebServiceCallLogger {

    /** One recorded call. */
    public static final class CallLogEntry {

        private final Date date;

        private final String className;

        private final String methodName;

        private final String details;

        CallLogEntry(Date date, String className, String methodName, String details) {
            this.date = date;
            this.className = className;
            this.methodName = methodName;
            this.details = details;
        }

        @Override
        public String toString() {
            return date + " FAILURE " + className + "." + methodName + ": " + details;
        }
    }

    /** Shared by every instance, so the purge job sees what any instance recorded. */
    private static final List<CallLogEntry> ENTRIES = new ArrayList<>();

    @Override
    public void registerWebServiceCallLogFailure(String className, String methodName, String details) {
        CallLogEntry entry = new CallLogEntry(new Date(), className, methodName, details);
        synchronized (ENTRIES) {
            ENTRIES.add(entry);
        }
        DIFLogger.getLogger().warn("Web service call failed: " + entry);
    }

    /** Removes the calls recorded before the given instant; returns how many were removed. */
    static int purgeEntriesBefore(Date limit) {
        synchronized (ENTRIES) {
            int before = ENTRIES.size();
            ENTRIES.removeIf(entry -> entry.date.before(limit));
            return before - ENTRIES.size();
        }
    }

    /** A successful call is only written to the log (debug level). */
    @Override
    public void registerWebServiceCallLogSuccess(String className, String methodName) {
        DIFLogger.getLogger().debug("Web service call succeeded: " + className + "." + methodName);
    }
}
