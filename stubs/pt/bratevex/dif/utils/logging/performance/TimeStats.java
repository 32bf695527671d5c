/* Stand-in for the framework's TimeStats: the requests served in one period, their average time and the memory used. */
package pt.bratevex.dif.utils.logging.performance;

import java.util.Date;

public class TimeStats {

    private final Date date;
    private final Long numberOfRequests;
    private final Long averageTime;
    private final Long ramUsed;

    public TimeStats(Date date, Long numberOfRequests, Long averageTime, Long ramUsed) {
        this.date = date;
        this.numberOfRequests = numberOfRequests;
        this.averageTime = averageTime;
        this.ramUsed = ramUsed;
    }

    public Date getDate() {
        return date;
    }

    public Long getNumberOfRequests() {
        return numberOfRequests;
    }

    public Long getAverageTime() {
        return averageTime;
    }

    public Long getRamUsed() {
        return ramUsed;
    }
}
