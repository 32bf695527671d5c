/* Stand-in for the framework's DIFJob: a named background job with group, description and the log of its current run. */
package pt.bratevex.dif.utils.jobs;

public abstract class DIFJob {

    private final String group;

    private final String name;

    private String description;

    private JobExecution currentExecutionLog;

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

    public void setDescription(String description) {
        this.description = description;
    }

    /** The log of the current (or last) run; created on first use. */
    protected synchronized JobExecution getCurrentExecutionLog() {
        if (currentExecutionLog == null) {
            currentExecutionLog = new JobExecution();
        }
        return currentExecutionLog;
    }

    /** The job's work; true when it succeeded. */
    protected abstract boolean executeJob() throws Exception;

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (group != null) {
            text.append('[').append(group).append("] ");
        }
        text.append(name);
        if (description != null) {
            text.append(" - ").append(description);
        }
        if (currentExecutionLog != null) {
            text.append(" (").append(currentExecutionLog).append(')');
        }
        return text.toString();
    }
}
