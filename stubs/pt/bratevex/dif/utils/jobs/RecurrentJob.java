/* Stand-in for the framework's RecurrentJob: a job with a run interval in seconds and/or a time of day; subclasses give their work in executeJob() or executeEachTime(). */
package pt.bratevex.dif.utils.jobs;

public abstract class RecurrentJob extends DIFJob {

    private Long runIntervalInSeconds;

    private TimeOfDay runTimeOfDay;

    /** A job named after its simple class name. */
    protected RecurrentJob() {
        super();
    }

    protected RecurrentJob(String group, String name) {
        super(group, name);
    }

    /** The interval that was set, or else the job's default; may be null. */
    public Long getRunIntervalInSeconds() {
        return runIntervalInSeconds != null ? runIntervalInSeconds : getDefaultRunIntervalInSeconds();
    }

    public void setRunIntervalInSeconds(Long runIntervalInSeconds) {
        this.runIntervalInSeconds = runIntervalInSeconds;
    }

    public TimeOfDay getRunTimeOfDay() {
        return runTimeOfDay;
    }

    public void setRunTimeOfDay(TimeOfDay runTimeOfDay) {
        this.runTimeOfDay = runTimeOfDay;
    }

    /** The interval used when none was set; none by default. */
    protected Long getDefaultRunIntervalInSeconds() {
        return null;
    }

    /** A run does the work of executeEachTime(); subclasses may override either one. */
    @Override
    protected boolean executeJob() throws Exception {
        return executeEachTime();
    }

    /** The work of one run, for subclasses that do not override executeJob(). */
    protected boolean executeEachTime() throws Exception {
        throw new UnsupportedOperationException("Job " + getName() + " defines no work");
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(super.toString());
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
