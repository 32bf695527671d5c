/*
 * Default recovery email lookup that passes user and email queries to the identity manager taken
 * from the IoC registry, ignoring the language argument.
 */
package pt.bratevex.dif.presentation.entities.system.passwordrecovery;

import java.util.Set;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class PasswordRecoveryEmailDefaultImpl implements IPasswordRecoveryEmail {

	/**
	 * Resolved once per instance, when the object is constructed.
	 */
	IIdentityManager identityManager = (IIdentityManager) DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class);

	@Override
	public String getEmails(String userName) throws IdentityManagerException {
		return identityManager.getUser(userName).getEmail();
	}

	@Override
	public Set<IDIFUser> getUsersByEmail(String email, String language) throws IdentityManagerException {
		return identityManager.getUsersByEmail(email);
	}

	@Override
	public Boolean hasUserGivenConsentForEmail(IDIFUser difUser) {
		// Reports consent for every user without checking anything.
		return true;
	}

}
