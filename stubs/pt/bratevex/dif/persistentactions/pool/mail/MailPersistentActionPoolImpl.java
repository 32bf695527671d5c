/* Stand-in for the framework's mail actions pool: a pool of mails, each pool entered in the registry of mail pools by its id. */
package pt.bratevex.dif.persistentactions.pool.mail;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.persistentactions.pool.PersistentActionPoolImpl;
import pt.bratevex.dif.utils.mail.MailAction;

public class MailPersistentActionPoolImpl<T extends MailAction> extends PersistentActionPoolImpl<T> {

    private static final Map<String, MailPersistentActionPoolImpl<?>> poolRegistry = new LinkedHashMap<>();

    public MailPersistentActionPoolImpl(String poolID, String poolName) {
        super(poolID, poolName, true, true);
        synchronized (poolRegistry) {
            poolRegistry.put(poolID, this);
        }
    }

    /** The mail pools by id, in the order they were created. */
    public static Map<String, MailPersistentActionPoolImpl<?>> getPoolRegistry() {
        synchronized (poolRegistry) {
            return new LinkedHashMap<>(poolRegistry);
        }
    }
}
