/* Stand-in for the framework's ActionStatus: the states of a pooled action. */
package pt.bratevex.dif.pools;

public enum ActionStatus {
    PENDING,
    IN_EXECUTION,
    EXECUTED,
    FAILED,
    CANCELED,
    EXPIRED
}
