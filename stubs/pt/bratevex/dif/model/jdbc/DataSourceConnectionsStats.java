/* Stand-in for the framework's DataSourceConnectionsStats: holds, per data source, its connection figures by day, hour and minute (in memory; what is added here is shown). It measures nothing by itself. */
package pt.bratevex.dif.model.jdbc;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public final class DataSourceConnectionsStats {

    private static final Map<String, Queue<ConnectionTimeStats>> BY_DAY = new ConcurrentHashMap<>();
    private static final Map<String, Queue<ConnectionTimeStats>> BY_HOUR = new ConcurrentHashMap<>();
    private static final Map<String, Queue<ConnectionTimeStats>> BY_MINUTE = new ConcurrentHashMap<>();

    private DataSourceConnectionsStats() {
    }

    /** The data sources with figures, by name. */
    public static Map<String, Queue<ConnectionTimeStats>> getInstances() {
        return BY_MINUTE;
    }

    public static Map<String, Queue<ConnectionTimeStats>> getInstancesStatsByDay() {
        return BY_DAY;
    }

    public static Map<String, Queue<ConnectionTimeStats>> getInstancesStatsByHour() {
        return BY_HOUR;
    }

    public static Map<String, Queue<ConnectionTimeStats>> getInstancesStatsByMinute() {
        return BY_MINUTE;
    }
}
