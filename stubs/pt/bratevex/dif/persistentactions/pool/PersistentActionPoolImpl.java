/* Stand-in for the framework's persistent actions pool: here its actions are kept in memory only, for the run. */
package pt.bratevex.dif.persistentactions.pool;

import pt.bratevex.dif.pools.AbstractAction;
import pt.bratevex.dif.pools.AbstractActionsPoolImpl;

public class PersistentActionPoolImpl<T extends AbstractAction> extends AbstractActionsPoolImpl<T> {

    /**
     * A pool by id and name; when executeActions its executor job runs the pending actions; the
     * last flag asks the framework to store them, which this stand-in does not.
     */
    public PersistentActionPoolImpl(String poolID, String poolName, boolean executeActions, boolean persistent) {
        super(poolName, executeActions);
    }

    public PersistentActionPoolImpl(String poolID, boolean executeActions, boolean persistent) {
        this(poolID, poolID, executeActions, persistent);
    }
}
