/* Stand-in for the framework's FlightRecorderConfiguration: what the flight recorder keeps (keys FlightRecorderConfiguration.<property>). */
package pt.bratevex.dif.flightrecorder;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class FlightRecorderConfiguration {

    private Boolean active = false;

    /** The lowest log level kept in a recording. */
    private String logLevelToKeep = "WARN";

    /** Requests longer than this (milliseconds) are recorded. */
    private Long recordRequestLonguerThan = 10000L;

    private Boolean recordRequestsWithExceptions = true;

    private Boolean recordRequestsWithSQLErrors = true;

    public static FlightRecorderConfiguration getInstance() {
        return ConfigurationsPropertiesImpl.instance(FlightRecorderConfiguration.class);
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getLogLevelToKeep() {
        return logLevelToKeep;
    }

    public void setLogLevelToKeep(String logLevelToKeep) {
        this.logLevelToKeep = logLevelToKeep;
    }

    public Long getRecordRequestLonguerThan() {
        return recordRequestLonguerThan;
    }

    public void setRecordRequestLonguerThan(Long recordRequestLonguerThan) {
        this.recordRequestLonguerThan = recordRequestLonguerThan;
    }

    public Boolean getRecordRequestsWithExceptions() {
        return recordRequestsWithExceptions;
    }

    public void setRecordRequestsWithExceptions(Boolean recordRequestsWithExceptions) {
        this.recordRequestsWithExceptions = recordRequestsWithExceptions;
    }

    public Boolean getRecordRequestsWithSQLErrors() {
        return recordRequestsWithSQLErrors;
    }

    public void setRecordRequestsWithSQLErrors(Boolean recordRequestsWithSQLErrors) {
        this.recordRequestsWithSQLErrors = recordRequestsWithSQLErrors;
    }
}
