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

    /** Address, subject and body of the e-mail that notifies errors (none by default). */
    private String errorLogEmailAddress;

    private String errorLogEmailSubject;

    private String errorLogEmailBody;

    /** Whether debug details are logged. */
    private Boolean debugModel = false;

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

    public String getErrorLogEmailAddress() {
        return errorLogEmailAddress;
    }

    public void setErrorLogEmailAddress(String errorLogEmailAddress) {
        this.errorLogEmailAddress = errorLogEmailAddress;
    }

    public String getErrorLogEmailSubject() {
        return errorLogEmailSubject;
    }

    public void setErrorLogEmailSubject(String errorLogEmailSubject) {
        this.errorLogEmailSubject = errorLogEmailSubject;
    }

    public String getErrorLogEmailBody() {
        return errorLogEmailBody;
    }

    public void setErrorLogEmailBody(String errorLogEmailBody) {
        this.errorLogEmailBody = errorLogEmailBody;
    }

    public Boolean getDebugModel() {
        return debugModel;
    }

    public void setDebugModel(Boolean debugModel) {
        this.debugModel = debugModel;
    }
}
