/* Stand-in for the framework's IPerformanceLogger: request figures by day, hour and minute, and the totals per stage and event. */
package pt.bratevex.dif.utils.logging.performance;

import java.util.Collection;
import java.util.Queue;

public interface IPerformanceLogger {

    Queue<TimeStats> getStatsByDay();

    Queue<TimeStats> getStatsByHour();

    Queue<TimeStats> getStatsByMinute();

    Collection<StageRequestEntry> getStageRequestEntries();
}
