/* Stand-in for the framework's RecurrentJob: a job that runs on its interval and/or time of day; subclasses give their work in executeJob() or executeEachTime(). */
package pt.bratevex.dif.utils.jobs;

public abstract class RecurrentJob extends DIFJob {

    /** A job named after its simple class name. */
    protected RecurrentJob() {
        super();
    }

    protected RecurrentJob(String group, String name) {
        super(group, name);
    }

    @Override
    public DIFJobType getJobType() {
        return DIFJobType.RECURRENT;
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
}
