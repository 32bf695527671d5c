/*
 * Sends the mail for a registration request and passes the mail's final outcome back to that
 * request. After the parent records the status, a FAILED or CANCELED mail fails or cancels the
 * matching RegistrationAction in RegistrationPool with the same reason. A ConfigurationException
 * while reaching the pool is logged at ERROR level and not rethrown.
 */
package pt.bratevex.dif.presentation.registration;

import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.pools.ActionStatus;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.log.LogLevel;
import pt.bratevex.utils.config.ConfigurationException;

public class RegistrationMailAction extends MailAction {

	private static final long	serialVersionUID	= 554433322232L;
	/**
	 * Must be set to the pooled registration action's id before finalizeExecution reports a
	 * failure or a cancel.
	 */
	private Long registrationActionId = null;

	@Override
	public void finalizeExecution(ActionStatus status, String reason) {
		super.finalizeExecution(status, reason);

		try {
			// The status is read after the parent call, so it is the status just recorded; any
			// status other than FAILED or CANCELED leaves the registration action unchanged.
			if (ActionStatus.FAILED.equals(super.getStatus()))
				((RegistrationAction) RegistrationPool.getPool().getAction(registrationActionId)).fail(reason);
			else if (ActionStatus.CANCELED.equals(super.getStatus())) {
				((RegistrationAction) RegistrationPool.getPool().getAction(registrationActionId)).cancel(reason);
			}

		} catch (ConfigurationException e) {
			new BusinessException("Cound not finalize action", e).addToExceptionContext("Status", status).addToExceptionContext("Reason", reason)
					.log(LogLevel.ERROR);
		}

	}

	public Long getRegistrationActionId() {
		return registrationActionId;
	}

	public void setRegistrationActionId(Long registrationActionId) {
		this.registrationActionId = registrationActionId;
	}
}
