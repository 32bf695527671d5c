/* Stand-in for the framework's performance logger: holds the figures in memory (what is added to these collections is shown); it times no request by itself. */
package pt.bratevex.dif.utils.logging.performance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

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
}
