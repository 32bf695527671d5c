/*
 * Contract for password recovery lookups: a user's email from their user name, the users behind an
 * email, and per-user email consent.
 */
package pt.bratevex.dif.presentation.entities.system.passwordrecovery;

import java.util.Set;

import pt.bratevex.dif.controller.security.objects.IDIFUser;

public interface IPasswordRecoveryEmail {

	public String getEmails(String userName) throws Exception;

	public Set<IDIFUser> getUsersByEmail(String email, String language) throws Exception;
	
	public Boolean hasUserGivenConsentForEmail(IDIFUser difUser) throws Exception;
	
}
