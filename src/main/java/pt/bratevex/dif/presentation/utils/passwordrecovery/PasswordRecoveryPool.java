/*
 * Lazily creates one shared password-recovery action pool on the first call, then returns it cast
 * to the caller's action subtype. Synchronization keeps concurrent first calls from building two
 * pools.
 */
package pt.bratevex.dif.presentation.utils.passwordrecovery;

import pt.bratevex.dif.persistentactions.pool.PersistentActionPoolImpl;
import pt.bratevex.utils.config.ConfigurationException;

public class PasswordRecoveryPool {
	
	private static PersistentActionPoolImpl<? extends PasswordRecoveryAction> pool;

	@SuppressWarnings("unchecked")
	public static synchronized <T extends PasswordRecoveryAction> PersistentActionPoolImpl<T> getPool() throws ConfigurationException {
		
		if (pool == null) {
			pool = new PersistentActionPoolImpl<PasswordRecoveryAction>("PasswordRecoveryPool", "Password Recovery Pool", true, true); 
		}
		
		return (PersistentActionPoolImpl<T>) pool;
	}
	
}
