package pt.bratevex.dif.presentation.entities.system.admin.usergroups;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

/**
 * Lets modules add business profiles, with labels, to user management screens.
 */
public interface IUserManagementUIContribution {

	/**
	 * @return A map where the key is a businessProfile in context and the value is a label to use
	 */
	public Map<String, String> getUserBusinessProfiles(IDIFContext context);
}
