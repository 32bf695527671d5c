/*
 * Lazily creates one shared persistent action pool and returns it typed as whichever registration
 * action subtype the caller requests.
 */
package pt.bratevex.dif.presentation.registration;

import pt.bratevex.dif.persistentactions.pool.PersistentActionPoolImpl;

public class RegistrationExecutionPool {

	private static PersistentActionPoolImpl<? extends RegistrationAction> pool;

	/**
	 * Synchronized so concurrent first calls cannot each create a separate pool.
	 */
	public static synchronized <T extends RegistrationAction> PersistentActionPoolImpl<T> getPool() {
		if (pool == null) {
			pool = new PersistentActionPoolImpl<>("RegistrationPool", true, true);
		}
		// Unchecked because every caller gets the same instance, whatever T is.
		@SuppressWarnings("unchecked")
		PersistentActionPoolImpl<T> pool = (PersistentActionPoolImpl<T>) RegistrationExecutionPool.pool;
		return pool;
	}

}
