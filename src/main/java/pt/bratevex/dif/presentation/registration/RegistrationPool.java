package pt.bratevex.dif.presentation.registration;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.persistentactions.pool.PersistentActionPoolImpl;
import pt.bratevex.dif.pools.ActionStatus;
import pt.bratevex.dif.utils.RegistrationConfiguration;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Static holder for the persistent pool of registration requests.
 */
public class RegistrationPool {

	static private PersistentActionPoolImpl<RegistrationAction> pool;

	/**
	 * Get the list of registration requests filtered accordingly with the supplied parameters
	 * @param emailFilter
	 *            - The requests e-mail address filter
	 * @param statusFilter
	 *            - The requests status filter
	 * @param sendDateFilter
	 *            - The requests send date filter
	 * @param fullName
	 *            - The full name filter
	 * @param userName
	 *            - The username filter
	 * 
	 * @return The list with the matching actions (empty if no matches were found)
	 * @throws ConfigurationException
	 */
	public static List<RegistrationAction> getActionsFiltered(String emailFilter, ActionStatus statusFilter, String sendDateFilter, String fullName,
			String userName) throws ConfigurationException {

		// This empty list is always replaced by the status step below.
		List<RegistrationAction> registrationActions = new ArrayList<RegistrationAction>();

		// By status
		if (statusFilter != null) {
			// A null status means every action in the pool. Each later filter narrows the current
			// result, so all given filters must match.
			registrationActions = getPool().getActionsInState(statusFilter);
		} else {
			registrationActions = getPool().getActions();
		}

		// Email filter
		if (emailFilter != null) {

			List<RegistrationAction> registrationActionsFilter = new ArrayList<RegistrationAction>();

			for (RegistrationAction registrationAction : registrationActions) {
				if (registrationAction.getEmail().equals(emailFilter))
					registrationActionsFilter.add(registrationAction);
			}

			registrationActions = registrationActionsFilter;
		}

		// Send Date filter
		if (sendDateFilter != null) {

			List<RegistrationAction> registrationActionsFilter = new ArrayList<RegistrationAction>();

			for (RegistrationAction registrationAction : registrationActions) {
				// Actions with no enrollment time never match. Otherwise the time is formatted
				// with DateUtils.simpleDateToString and compared as a string.
				if (registrationAction.getEnrollmentTime() != null)
					if (DateUtils.simpleDateToString(registrationAction.getEnrollmentTime()).equals(sendDateFilter))
						registrationActionsFilter.add(registrationAction);
			}

			registrationActions = registrationActionsFilter;
		}

		// Full Name filter
		if (fullName != null) {

			List<RegistrationAction> registrationActionsFilter = new ArrayList<RegistrationAction>();

			for (RegistrationAction registrationAction : registrationActions) {
				if (registrationAction.getFullName().equals(fullName))
					registrationActionsFilter.add(registrationAction);
			}

			registrationActions = registrationActionsFilter;
		}

		// Username filter
		if (userName != null) {

			List<RegistrationAction> registrationActionsFilter = new ArrayList<RegistrationAction>();

			for (RegistrationAction registrationAction : registrationActions) {
				if (registrationAction.getUsername().equals(userName))
					registrationActionsFilter.add(registrationAction);
			}

			registrationActions = registrationActionsFilter;
		}

		return registrationActions;
	}

	public static synchronized PersistentActionPoolImpl<RegistrationAction> getPool() throws ConfigurationException {
		// The pool is created on the first call only.
		if (pool == null)
			pool = new PersistentActionPoolImpl<RegistrationAction>(RegistrationPool.class.getSimpleName(), "Registration requests pool", false, true);

		// The expiration is reapplied on every call, so a config change takes effect on the next
		// getPool. Days are turned into seconds: 7 days gives 7*24*60*60 = 604800.
		pool.setExpirationTime(new Long(RegistrationConfiguration.getInstance().getRequestExpirationDays()*24*60*60));

		return pool;
	}

	/**
	 * True if any pooled request, in any status, has this username. The identity manager is not
	 * consulted.
	 */
	public static boolean userExists(String userName) throws ConfigurationException {
		return !getActionsFiltered(null, null, null, null, userName).isEmpty();
	}

}
