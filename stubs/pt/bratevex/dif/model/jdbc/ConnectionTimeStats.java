/* Stand-in for the framework's ConnectionTimeStats: a data source's connection figures over one period. */
package pt.bratevex.dif.model.jdbc;

public class ConnectionTimeStats {

    private final Long openedConnections;
    private final Long connectionsBusyTime;
    private final Long pendingConnections;

    public ConnectionTimeStats(Long openedConnections, Long connectionsBusyTime, Long pendingConnections) {
        this.openedConnections = openedConnections;
        this.connectionsBusyTime = connectionsBusyTime;
        this.pendingConnections = pendingConnections;
    }

    public Long getOpenedConnections() {
        return openedConnections;
    }

    public Long getConnectionsBusyTime() {
        return connectionsBusyTime;
    }

    public Long getPendingConnections() {
        return pendingConnections;
    }
}
