/* Stand-in for the framework's LoggerPurgeJob: removes logged web service calls older than LoggingConfiguration.logRetentionDays. */
package pt.bratevex.dif.utils.logging;

import java.util.Date;

import pt.bratevex.dif.utils.jobs.RecurrentJob;

public class LoggerPurgeJob extends RecurrentJob {

    public LoggerPurgeJob() {
        super("System (DIF)", "Logging: purge old log entries");
        setDescription("Removes logged web service calls older than the configured retention.");
    }

    @Override
    protected boolean executeEachTime() {
        Integer days = LoggingConfiguration.getInstance().getLogRetentionDays();
        if (days == null || days < 0) {
            getCurrentExecutionLog().setFeedback("No retention configured; nothing purged.");
            return true;
        }
        Date limit = new Date(System.currentTimeMillis() - days * 86_400_000L);
        int removed = WebServiceCallLogger.purgeEntriesBefore(limit);
        getCurrentExecutionLog().setFeedback(removed + " log entries older than " + days + " days removed.");
        return true;
    }
}
