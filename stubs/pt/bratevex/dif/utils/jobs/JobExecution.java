/* Stand-in for the framework's JobExecution: the log of one run of a job (number, start, elapsed time, state and feedback lines). */
package pt.bratevex.dif.utils.jobs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JobExecution {

    /** One feedback line of a run. */
    public static class Feedback {

        private final Long id;
        private final Date when = new Date();
        private final String feedback;

        Feedback(Long id, String feedback) {
            this.id = id;
            this.feedback = feedback;
        }

        public Long getId() {
            return id;
        }

        public Date getWhen() {
            return when;
        }

        public String getFeedback() {
            return feedback;
        }

        @Override
        public String toString() {
            return feedback;
        }
    }

    private final Long executionNumber;

    private final Date when = new Date();

    private Long elapsedTime;

    private JobExecutionState state = JobExecutionState.RUNNING;

    private final List<Feedback> feedback = new ArrayList<>();

    public JobExecution(Long executionNumber) {
        this.executionNumber = executionNumber;
    }

    public Long getExecutionNumber() {
        return executionNumber;
    }

    public Date getWhen() {
        return when;
    }

    /** Milliseconds the run took, or has taken so far. */
    public synchronized Long getElapsedTime() {
        return elapsedTime != null ? elapsedTime : System.currentTimeMillis() - when.getTime();
    }

    public synchronized JobExecutionState getState() {
        return state;
    }

    synchronized void end(JobExecutionState state) {
        this.state = state;
        this.elapsedTime = System.currentTimeMillis() - when.getTime();
    }

    /** Adds a feedback line to this run's log. */
    public synchronized void setFeedback(String message) {
        feedback.add(new Feedback((long) feedback.size() + 1, message));
    }

    public synchronized List<Feedback> getFeedback() {
        return new ArrayList<>(feedback);
    }

    @Override
    public synchronized String toString() {
        return "run " + executionNumber + " " + state + (feedback.isEmpty() ? "" : ": " + feedback);
    }
}
