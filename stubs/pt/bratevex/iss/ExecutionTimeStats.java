/* Stand-in for the framework's ISS execution statistics: the mean execution time and the snapshots of the last days, hours and minutes. */
package pt.bratevex.iss;

import java.util.Calendar;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

public class ExecutionTimeStats {

    private final ConcurrentLinkedDeque<TimeStatsSnapshot> byDay = new ConcurrentLinkedDeque<TimeStatsSnapshot>();
    private final ConcurrentLinkedDeque<TimeStatsSnapshot> byHour = new ConcurrentLinkedDeque<TimeStatsSnapshot>();
    private final ConcurrentLinkedDeque<TimeStatsSnapshot> byMinute = new ConcurrentLinkedDeque<TimeStatsSnapshot>();
    private long executions;
    private long totalTime;

    /** Counts an execution that ended now and took that long (ms), with that many processes waiting. */
    synchronized void record(long executionTime, long pending) {
        executions++;
        totalTime += executionTime;
        long mean = totalTime / executions;
        Date now = new Date();
        snapshot(byDay, now, Calendar.HOUR_OF_DAY, 31).record(executionTime, mean, pending);
        snapshot(byHour, now, Calendar.MINUTE, 24).record(executionTime, mean, pending);
        snapshot(byMinute, now, Calendar.SECOND, 60).record(executionTime, mean, pending);
    }

    /** The snapshot of the period of now (the fields from the given one down cleared), kept among the last ones. */
    private static TimeStatsSnapshot snapshot(ConcurrentLinkedDeque<TimeStatsSnapshot> queue, Date now, int clearFrom, int keep) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
            if (field >= clearFrom) {
                calendar.set(field, 0);
            }
        }
        TimeStatsSnapshot last = queue.peekLast();
        if (last == null || !last.getDate().equals(calendar.getTime())) {
            last = new TimeStatsSnapshot(calendar.getTime());
            queue.addLast(last);
            while (queue.size() > keep) {
                queue.pollFirst();
            }
        }
        return last;
    }

    public synchronized double getMeanExecutionTime() {
        return executions == 0 ? 0 : (double) totalTime / executions;
    }

    public Queue<TimeStatsSnapshot> getStatsByDay() {
        return byDay;
    }

    public Queue<TimeStatsSnapshot> getStatsByHour() {
        return byHour;
    }

    public Queue<TimeStatsSnapshot> getStatsByMinute() {
        return byMinute;
    }
}
