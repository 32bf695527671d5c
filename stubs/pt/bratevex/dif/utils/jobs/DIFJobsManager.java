/* Stand-in for the framework's DIFJobsManager: the register of the jobs added at start, by job id (they are listed and woken, not run on a timer). */
package pt.bratevex.dif.utils.jobs;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.controller.interfaces.IDIFSession;

public final class DIFJobsManager {

    private static final Map<Long, RecurrentJob> JOBS = new LinkedHashMap<>();

    private DIFJobsManager() {
    }

    /** Registers the job under the next job id. */
    public static void addJob(RecurrentJob job) {
        if (job == null) {
            throw new IllegalArgumentException("No job given");
        }
        synchronized (JOBS) {
            job.setJobID((long) JOBS.size() + 1);
            JOBS.put(job.getJobID(), job);
        }
        DIFLogger.getLogger().debug("Job registered: " + job);
    }

    /** The registered jobs by job id, in the order they were added. */
    public static Map<Long, RecurrentJob> getJobs() {
        synchronized (JOBS) {
            return new LinkedHashMap<>(JOBS);
        }
    }

    /** Lets (or no longer lets) the session follow the job: its id is kept in the session's "authorizedJobIDs". */
    @SuppressWarnings("unchecked")
    public static void authorizeJobAccessForSession(IDIFSession session, Long jobID, boolean authorize) {
        synchronized (session) {
            java.util.Set<Long> jobIDs = (java.util.Set<Long>) session.getAttribute("authorizedJobIDs");
            if (jobIDs == null) {
                jobIDs = new java.util.HashSet<>();
                session.addAttribute("authorizedJobIDs", jobIDs);
            }
            if (authorize) {
                jobIDs.add(jobID);
            } else {
                jobIDs.remove(jobID);
            }
        }
    }

    /** Whether the session may follow the job (its id is among the session's "authorizedJobIDs"). */
    @SuppressWarnings("unchecked")
    public static boolean hasJobAccessForSession(IDIFSession session, Long jobID) {
        java.util.Set<Long> jobIDs = (java.util.Set<Long>) session.getAttribute("authorizedJobIDs");
        return jobIDs != null && jobIDs.contains(jobID);
    }
}
