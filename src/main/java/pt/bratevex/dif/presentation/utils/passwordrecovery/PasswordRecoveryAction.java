package pt.bratevex.dif.presentation.utils.passwordrecovery;

import pt.bratevex.dif.pools.AbstractAction;
import pt.bratevex.utils.common.PasswordGenerator;

/**
 * A password recovery request: the user and the new password generated for him. It is kept in the
 * {@link PasswordRecoveryPool} until the link of the recovery mail comes back, when the password
 * recovery stage applies the password and removes it.
 */
public class PasswordRecoveryAction extends AbstractAction {

	private final String password = PasswordGenerator.getPassword();

	private final String username;

	public PasswordRecoveryAction(String username) {
		this.username = username;
	}

	/**
	 * Nothing to run: the password is applied by the stage that receives the link.
	 */
	@Override
	protected PasswordRecoveryAction doExecute() {
		return this;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}
}
