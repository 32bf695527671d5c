/*
 * Stand-in for the framework's actions pool: the actions enrolled in memory, numbered from 1. Its
 * two jobs (every minute, listed, not run on a timer) run the pending actions, when the pool executes
 * them, and expire those past their expiration time; the look-ups expire them too, as the job would have.
 */
package pt.bratevex.dif.pools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.pools.exceptions.ActionInExecutionException;
import pt.bratevex.dif.utils.jobs.DIFJobsManager;
import pt.bratevex.dif.utils.jobs.RecurrentJob;

public abstract class AbstractActionsPoolImpl<T extends AbstractAction> {

    /** The interval of the pool's monitor jobs. */
    private static final Long MONITOR_INTERVAL_IN_SECONDS = 60L;

    /** The job that runs the pool's pending actions. */
    public class ExecutorMonitor extends RecurrentJob {

        ExecutorMonitor() {
            super("Pools", poolName + ": executor");
        }

        @Override
        protected Long getDefaultRunIntervalInSeconds() {
            return MONITOR_INTERVAL_IN_SECONDS;
        }

        @Override
        protected boolean executeJob() {
            int count = 0;
            if (executeActions) {
                for (T action : getPendingActions()) {
                    executeActionWait(action);
                    count++;
                }
            }
            getCurrentExecutionLog().setFeedback(count + " actions run.");
            return true;
        }
    }

    /** The job that expires the pending actions past their expiration time. */
    public class ExpirationMonitor extends RecurrentJob {

        ExpirationMonitor() {
            super("Pools", poolName + ": expiration");
        }

        @Override
        protected Long getDefaultRunIntervalInSeconds() {
            return MONITOR_INTERVAL_IN_SECONDS;
        }

        @Override
        protected boolean executeJob() {
            getActions();
            return true;
        }
    }

    private final String poolName;
    private final boolean executeActions;
    private final Map<Long, T> actions = new LinkedHashMap<>();
    private final ExecutorMonitor executorMonitor;
    private final ExpirationMonitor expirationMonitor;
    private long lastID;
    private Long expirationTime;

    /** A pool; when executeActions its executor job runs the pending actions. */
    protected AbstractActionsPoolImpl(String poolName, boolean executeActions) {
        this.poolName = poolName;
        this.executeActions = executeActions;
        this.executorMonitor = new ExecutorMonitor();
        this.expirationMonitor = new ExpirationMonitor();
        DIFJobsManager.addJob(executorMonitor);
        DIFJobsManager.addJob(expirationMonitor);
    }

    public String getPoolName() {
        return poolName;
    }

    /** The time, in seconds, after which an action enrolled from now on expires; null for never. */
    public void setExpirationTime(Long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public ExecutorMonitor getExecutorMonitor() {
        return executorMonitor;
    }

    public ExpirationMonitor getExpirationMonitor() {
        return expirationMonitor;
    }

    /** Enrolls the action (PENDING, with the next id) and returns it. */
    public synchronized T addAction(T action) {
        action.enroll(this, ++lastID, expirationTime);
        actions.put(action.getId(), action);
        return action;
    }

    /** Enrolls the action and, when no other action was waiting, runs it at once and waits for it. */
    public T addActionWaitIfEmpty(T action) {
        boolean empty = getPendingActions().isEmpty();
        addAction(action);
        return empty ? executeActionWait(action) : action;
    }

    /** Runs the action now and returns it when it ended. */
    public T executeActionWait(T action) {
        action.addWaitingThread(1);
        try {
            action.execute();
        } finally {
            action.addWaitingThread(-1);
        }
        return action;
    }

    public synchronized T getAction(Long id) {
        T action = actions.get(id);
        if (action != null) {
            action.expireIfDue();
        }
        return action;
    }

    public synchronized void removeAction(Long id) throws ActionInExecutionException {
        T action = actions.get(id);
        if (action != null && action.getStatus() == ActionStatus.IN_EXECUTION) {
            throw new ActionInExecutionException("Action " + id + " of " + poolName + " is running");
        }
        actions.remove(id);
    }

    /** Every action of the pool, in the order they were enrolled. */
    public synchronized List<T> getActions() {
        for (T action : actions.values()) {
            action.expireIfDue();
        }
        return new ArrayList<>(actions.values());
    }

    public synchronized List<T> getActionsInState(ActionStatus status) {
        List<T> result = new ArrayList<>();
        for (T action : getActions()) {
            if (action.getStatus() == status) {
                result.add(action);
            }
        }
        return result;
    }

    public List<T> getPendingActions() {
        return getActionsInState(ActionStatus.PENDING);
    }
}
