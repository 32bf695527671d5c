/* Stand-in for the framework's DIFJobsManager: the register of the jobs added at start (they are listed, not run on a timer). */
package pt.bratevex.dif.utils.jobs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.bratevex.dif.utils.logging.DIFLogger;

public final class DIFJobsManager {

    private static final List<DIFJob> JOBS = new ArrayList<>();

    private DIFJobsManager() {
    }

    public static void addJob(DIFJob job) {
        if (job == null) {
            throw new IllegalArgumentException("No job given");
        }
        synchronized (JOBS) {
            JOBS.add(job);
        }
        DIFLogger.getLogger().debug("Job registered: " + job);
    }

    /** The registered jobs, in the order they were added. */
    public static List<DIFJob> getJobs() {
        synchronized (JOBS) {
            return Collections.unmodifiableList(new ArrayList<>(JOBS));
        }
    }
}
