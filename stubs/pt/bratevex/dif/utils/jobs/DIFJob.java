/*
 * Stand-in for the framework's DIFJob: a named background job with group, description, schedule
 * (interval or time of day), active flag and the log of its last runs. No timer runs here: a job
 * runs when it is woken (wakeupWorker), in the caller's thread, and each run is logged.
 */
package pt.bratevex.dif.utils.jobs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

public abstract class DIFJob {

    /** How many runs the execution log keeps, the oldest dropped first. */
    public static final int JOB_EXECUTION_QUEUE_LIMIT = 10;

    private final String group;

    private final String name;

    private String description;

    private Long jobID;

    private boolean active = true;

    private boolean interrupted;

    private boolean running;

    private Long runIntervalInSeconds;

    private TimeOfDay runTimeOfDay;

    private long totalExecutions;

    private JobExecution currentExecutionLog;

    private final List<JobExecution> executionLog = new ArrayList<>();

    /** A job named after its simple class name, with no group. */
    protected DIFJob() {
        this(null, null);
    }

    /** A job in the given group with the given name (the simple class name when null). */
    protected DIFJob(String group, String name) {
        this.group = group;
        this.name = name != null ? name : getClass().getSimpleName();
    }

    public String getName() {
        return name;
    }

    public String getJobName() {
        return name;
    }

    public String getAppName() {
        return group;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getJobID() {
        return jobID;
    }

    void setJobID(Long jobID) {
        this.jobID = jobID;
    }

    public DIFJobType getJobType() {
        return DIFJobType.SINGLE_RUN;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    /** Asks a run in progress to stop; the next run clears it. */
    public void interrupt() {
        interrupted = true;
    }

    /** The interval that was set, or else the job's default; may be null. */
    public Long getRunIntervalInSeconds() {
        return runIntervalInSeconds != null ? runIntervalInSeconds : getDefaultRunIntervalInSeconds();
    }

    public void setRunIntervalInSeconds(Long runIntervalInSeconds) {
        this.runIntervalInSeconds = runIntervalInSeconds;
    }

    /** The interval used when none was set; none by default. */
    protected Long getDefaultRunIntervalInSeconds() {
        return null;
    }

    public TimeOfDay getRunTimeOfDay() {
        return runTimeOfDay;
    }

    public void setRunTimeOfDay(TimeOfDay runTimeOfDay) {
        this.runTimeOfDay = runTimeOfDay;
    }

    /** Sets the time of day from "HH:MM"; null or blank clears it. */
    public void setRunTimeOfDay(String runTimeOfDay) {
        if (runTimeOfDay == null || runTimeOfDay.isBlank()) {
            this.runTimeOfDay = null;
        } else {
            String[] parts = runTimeOfDay.trim().split(":");
            this.runTimeOfDay = new TimeOfDay(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
    }

    public long getTotalExecutions() {
        return totalExecutions;
    }

    public synchronized Date getLastRunDate() {
        return executionLog.isEmpty() ? null : executionLog.get(executionLog.size() - 1).getWhen();
    }

    /** The last runs, oldest first. */
    public synchronized List<JobExecution> getExecutionLog() {
        return new ArrayList<>(executionLog);
    }

    /** Keeps the job's schedule and active flag in the configurations, node DIFJobs/<name>. */
    public void writeConfig() throws ConfigurationException {
        Properties properties = new Properties();
        properties.setProperty("active", Boolean.toString(active));
        properties.setProperty("runIntervalInSeconds", runIntervalInSeconds == null ? "" : runIntervalInSeconds.toString());
        properties.setProperty("runTimeOfDay", runTimeOfDay == null ? "" : runTimeOfDay.toString());
        DIFIoCRegistry.get(IConfigurations.class).writeConfiguration("DIFJobs", name, properties);
    }

    /** Runs the job now (no timer wakes it in the stand-in) and logs the run; false if it is inactive or running already. */
    public boolean wakeupWorker() {
        JobExecution execution;
        synchronized (this) {
            if (running || !active) {
                return false;
            }
            running = true;
            interrupted = false;
            execution = new JobExecution(++totalExecutions);
            currentExecutionLog = execution;
            executionLog.add(execution);
            if (executionLog.size() > JOB_EXECUTION_QUEUE_LIMIT) {
                executionLog.remove(0);
            }
        }
        try {
            execution.end(executeJob() ? JobExecutionState.SUCCESS : JobExecutionState.FAILED);
        } catch (Exception e) {
            execution.setFeedback(e.toString());
            execution.end(JobExecutionState.FAILED);
        } finally {
            synchronized (this) {
                running = false;
            }
        }
        return true;
    }

    /** Nothing is scheduled in the stand-in, so there is no pending run to cancel. */
    public void cancelWorker() {
    }

    /** The log of the current (or last) run; created on first use. */
    protected synchronized JobExecution getCurrentExecutionLog() {
        if (currentExecutionLog == null) {
            currentExecutionLog = new JobExecution(0L);
        }
        return currentExecutionLog;
    }

    /** The job's work; true when it succeeded. */
    protected abstract boolean executeJob() throws Exception;

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (jobID != null) {
            text.append('#').append(jobID).append(' ');
        }
        if (group != null) {
            text.append('[').append(group).append("] ");
        }
        text.append(name);
        if (description != null) {
            text.append(" - ").append(description);
        }
        Long interval = getRunIntervalInSeconds();
        if (interval != null) {
            text.append(" | every ").append(interval).append('s');
        }
        if (runTimeOfDay != null) {
            text.append(" | at ").append(runTimeOfDay);
        }
        return text.toString();
    }
}
