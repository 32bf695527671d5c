/* Stand-in for the framework's default mail pool: created on first use. */
package pt.bratevex.dif.persistentactions.pool.mail;

import pt.bratevex.dif.utils.mail.MailAction;

public class MailPersistentPool {

    private static MailPersistentActionPoolImpl<MailAction> pool;

    public static synchronized MailPersistentActionPoolImpl<MailAction> getPool() {
        if (pool == null) {
            pool = new MailPersistentActionPoolImpl<>("MailPool", "Mail pool");
        }
        return pool;
    }
}
