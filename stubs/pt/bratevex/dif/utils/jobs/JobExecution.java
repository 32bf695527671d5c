/* Stand-in for the framework's JobExecution: the log of one run of a job (start time and feedback lines). */
package pt.bratevex.dif.utils.jobs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JobExecution {

    private final Date startDate = new Date();

    private final List<String> feedback = new ArrayList<>();

    /** Adds a feedback line to this run's log. */
    public synchronized void setFeedback(String message) {
        feedback.add(message);
    }

    @Override
    public synchronized String toString() {
        return "run started " + startDate + (feedback.isEmpty() ? "" : ": " + String.join(" | ", feedback));
    }
}
