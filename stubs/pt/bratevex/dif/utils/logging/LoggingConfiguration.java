/* Stand-in for the framework's LoggingConfiguration: logging and connection-monitoring settings (keys LoggingConfiguration.<property>). */
package pt.bratevex.dif.utils.logging;

import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

public class LoggingConfiguration {

    /** Age, in milliseconds, after which an active database connection is closed (default 1 hour). */
    private Long closeConnectionAfterTimeMillisecondsActive = 3_600_000L;

    /** Interval, in seconds, of the job that closes long-active connections (default 10 minutes). */
    private Long closeLongTimeActiveConnectionsJobInterval = 600L;

    /** Days that logged web service calls are kept before LoggerPurgeJob removes them. */
    private Integer logRetentionDays = 30;

    public static LoggingConfiguration getInstance() {
        return ConfigurationsPropertiesImpl.instance(LoggingConfiguration.class);
    }

    public Long getCloseConnectionAfterTimeMillisecondsActive() {
        return closeConnectionAfterTimeMillisecondsActive;
    }

    public void setCloseConnectionAfterTimeMillisecondsActive(Long closeConnectionAfterTimeMillisecondsActive) {
        this.closeConnectionAfterTimeMillisecondsActive = closeConnectionAfterTimeMillisecondsActive;
    }

    public Long getCloseLongTimeActiveConnectionsJobInterval() {
        return closeLongTimeActiveConnectionsJobInterval;
    }

    public void setCloseLongTimeActiveConnectionsJobInterval(Long closeLongTimeActiveConnectionsJobInterval) {
        this.closeLongTimeActiveConnectionsJobInterval = closeLongTimeActiveConnectionsJobInterval;
    }

    public Integer getLogRetentionDays() {
        return logRetentionDays;
    }

    public void setLogRetentionDays(Integer logRetentionDays) {
        this.logRetentionDays = logRetentionDays;
    }
}
