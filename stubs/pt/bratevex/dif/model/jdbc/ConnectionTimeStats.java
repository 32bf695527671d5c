/* Stand-in for the framework's ConnectionTimeStats: a data source's connection figures over one period. */
package pt.bratevex.dif.model.jdbc;

public class ConnectionTimeStats {

    private Long openedConnections;
    private Long connectionsBusyTime;
    private Long pendingConnections;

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
