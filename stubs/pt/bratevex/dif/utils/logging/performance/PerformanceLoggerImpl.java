/* Stand-in for the framework's performance logger: holds the figures in memory (what is added to these collections is shown); the runner registers each request's stage, event and time, summed per stage and event and counted in its day, hour and minute. */
package pt.bratevex.dif.utils.logging.performance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class PerformanceLoggerImpl implements IPerformanceLogger {

    private final Queue<TimeStats> byDay = new ConcurrentLinkedQueue<>();
    private final Queue<TimeStats> byHour = new ConcurrentLinkedQueue<>();
    private final Queue<TimeStats> byMinute = new ConcurrentLinkedQueue<>();
    private final Collection<StageRequestEntry> stageRequestEntries = Collections.synchronizedList(new ArrayList<>());

    @Override
    public Queue<TimeStats> getStatsByDay() {
        return byDay;
    }

    @Override
    public Queue<TimeStats> getStatsByHour() {
        return byHour;
    }

    @Override
    public Queue<TimeStats> getStatsByMinute() {
        return byMinute;
    }

    @Override
    public Collection<StageRequestEntry> getStageRequestEntries() {
        return stageRequestEntries;
    }

    /** Adds a request of the stage and event that took the time (milliseconds) to that stage and event's totals. */
    public void registerRequest(String stageID, String eventID, long milliseconds) {
        synchronized (stageRequestEntries) {
            long executions = 1;
            long timeSpent = milliseconds;
            for (StageRequestEntry entry : stageRequestEntries) {
                if (StringUtils.equalsIgnoreCase(entry.getStageID(), stageID) && entry.getEventID().equals(eventID)) {
                    executions += entry.getTotalExecutions();
                    timeSpent += entry.getTotalExecutionTimeSpent();
                    stageRequestEntries.remove(entry);
                    break;
                }
            }
            stageRequestEntries.add(new StageRequestEntry(stageID, eventID, executions, timeSpent));
        }
        Date now = new Date();
        count(byDay, DateUtils.truncate(now, Calendar.DAY_OF_MONTH), milliseconds);
        count(byHour, DateUtils.truncate(now, Calendar.HOUR_OF_DAY), milliseconds);
        count(byMinute, DateUtils.truncate(now, Calendar.MINUTE), milliseconds);
    }

    /** Counts a request that took the time (milliseconds) in the period's figures of the date, with the memory used now (MB). */
    private static synchronized void count(Queue<TimeStats> period, Date date, long milliseconds) {
        TimeStats last = null;
        for (TimeStats stats : period) {
            last = stats;
        }
        long requests = 1;
        long time = milliseconds;
        if (last != null && last.getDate().equals(date)) {
            requests += last.getNumberOfRequests();
            time += last.getAverageTime() * last.getNumberOfRequests();
            period.remove(last);
        }
        Runtime runtime = Runtime.getRuntime();
        period.add(new TimeStats(date, requests, time / requests, (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)));
    }
}
