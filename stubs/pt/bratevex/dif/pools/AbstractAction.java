/*
 * Stand-in for the framework's AbstractAction: an action kept in a pool until it runs. It is
 * PENDING when enrolled; execute() runs doExecute() and leaves it EXECUTED, or FAILED with the
 * reason; it may be failed, canceled, or expire once its pool's expiration time has passed.
 */
package pt.bratevex.dif.pools;

import java.util.Date;

public abstract class AbstractAction {

    private Long id;
    private ActionStatus status = ActionStatus.PENDING;
    private String reason;
    private Exception reasonException;
    private Date enrollmentTime;
    private Date executionStartTime;
    private Date executionEndTime;
    private Date expirationTime;
    private int waitingThreads;
    private AbstractActionsPoolImpl<? extends AbstractAction> pool;

    /** The action's work; what it returns is not used by the pool. */
    protected abstract AbstractAction doExecute() throws Exception;

    /** Runs the action now, whatever its state, and returns it. */
    public synchronized AbstractAction execute() {
        status = ActionStatus.IN_EXECUTION;
        executionStartTime = new Date();
        try {
            doExecute();
            finalizeExecution(ActionStatus.EXECUTED, null);
        } catch (Exception e) {
            reasonException = e;
            finalizeExecution(ActionStatus.FAILED, e.getMessage());
        }
        return this;
    }

    public void finalizeExecution(ActionStatus status, String reason) {
        this.status = status;
        this.reason = reason;
        this.executionEndTime = new Date();
    }

    public void fail(String reason) {
        finalizeExecution(ActionStatus.FAILED, reason);
    }

    public void cancel(String reason) {
        finalizeExecution(ActionStatus.CANCELED, reason);
    }

    public boolean hasEnded() {
        return status != ActionStatus.PENDING && status != ActionStatus.IN_EXECUTION;
    }

    /** True once the action expired, or when it is still pending past its expiration time. */
    public boolean isExpired() {
        return status == ActionStatus.EXPIRED
                || (status == ActionStatus.PENDING && expirationTime != null && expirationTime.before(new Date()));
    }

    void enroll(AbstractActionsPoolImpl<? extends AbstractAction> pool, Long id, Long expirationSeconds) {
        this.pool = pool;
        this.id = id;
        this.enrollmentTime = new Date();
        this.expirationTime = expirationSeconds == null ? null : new Date(enrollmentTime.getTime() + expirationSeconds * 1000);
    }

    synchronized void expireIfDue() {
        if (status == ActionStatus.PENDING && isExpired()) {
            finalizeExecution(ActionStatus.EXPIRED, "Expired at " + expirationTime);
        }
    }

    synchronized void addWaitingThread(int change) {
        waitingThreads += change;
    }

    public AbstractActionsPoolImpl<? extends AbstractAction> getPool() {
        return pool;
    }

    public Long getId() {
        return id;
    }

    public ActionStatus getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public Exception getReasonException() {
        return reasonException;
    }

    public Date getEnrollmentTime() {
        return enrollmentTime;
    }

    public Date getExecutionStartTime() {
        return executionStartTime;
    }

    public Date getExecutionEndTime() {
        return executionEndTime;
    }

    public Date getExpirationTime() {
        return expirationTime;
    }

    /** How many threads wait for the action to be run by its pool. */
    public synchronized Integer getWaitingThreads() {
        return waitingThreads;
    }
}
