/* Stand-in for the framework's TimeStatsSnapshot: the executions of one period (day, hour or minute) of an ISS. */
package pt.bratevex.iss;

import java.util.Date;

public class TimeStatsSnapshot {

    private final Date date;
    private long numberOfRequests;
    private long totalTime;
    private long meanExecutionTime;
    private long numberOfPendingRequests;

    TimeStatsSnapshot(Date date) {
        this.date = date;
    }

    /** Counts one execution of the period; the mean is the ISS's mean so far, the pending count the waiting processes now. */
    synchronized void record(long executionTime, long mean, long pending) {
        numberOfRequests++;
        totalTime += executionTime;
        meanExecutionTime = mean;
        numberOfPendingRequests = pending;
    }

    public Date getDate() {
        return date;
    }

    public synchronized long getNumberOfRequests() {
        return numberOfRequests;
    }

    /** The average execution time of the period (ms). */
    public synchronized long getAverageTime() {
        return numberOfRequests == 0 ? 0 : totalTime / numberOfRequests;
    }

    public synchronized long getMeanExecutionTime() {
        return meanExecutionTime;
    }

    public synchronized long getNumberOfPendingRequests() {
        return numberOfPendingRequests;
    }
}
