/*
 * Restricts logins to reserved workstations. When the HTTP security configuration turns the
 * restriction on, the validate hook looks up the client's remote address among workstations
 * flagged as restricted. If one matches, the user id must be linked to that workstation, or the
 * login fails. The four before and after login and logout hooks do nothing.
 */
package pt.bratevex.dif.presentation.controller;

import pt.bratevex.dif.controller.interceptors.IDIFInterceptorDispatcher;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.ControllerExecutionStep;
import pt.bratevex.dif.dem.managers.impl.model.data.ReservedWorkstation;
import pt.bratevex.dif.dem.managers.impl.model.data.ReservedWorkstationUser;
import pt.bratevex.dif.exception.controller.ControllerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.utils.security.configuration.HTTPSecurityConfiguration;
import pt.bratevex.utils.common.StringUtils;

public class ReserverdWorkstationAuthenticationPlugin implements IDIFInterceptorDispatcher {

	/**
	 * Value of restrictedAccess that marks a workstation as restricted; the comparison is against
	 * the string "1".
	 */
	public static final String IS_RESTRICTED = "1";

	@Override
	public void authenticationAfterLogin(IDIFContext context) {

	}

	@Override
	public void authenticationAfterLogout(IDIFContext context) {

	}

	@Override
	public void authenticationBeforeLogin(IDIFContext context) {

	}

	@Override
	public void authenticationBeforeLogout(IDIFContext context) {

	}

	@Override
	public boolean authenticationValidateUser(IDIFContext context, String userId, String password)
			throws ControllerException {
		try {
			// With the restriction off, no lookup runs and the method returns true.
			if (HTTPSecurityConfiguration.getInstance().getRestrictAccessToReservedWorkstations()) {

				Object ipAddressObj = context.getRequest().getClient().getAttribute("ClientRemoteAddress");
				String ipAddress = StringUtils.toStringOrNull(ipAddressObj);

				String user = userId;

				// A missing remote address attribute or a null user id skips the check, so the
				// login is accepted.
				if (ipAddress != null && user != null) {
					try {
						Query<ReservedWorkstation> reservedWorkstationQuery = ReservedWorkstation.getDataSetInstance().query();
						reservedWorkstationQuery.equals("ipAddress", ipAddress);
						reservedWorkstationQuery.equals("restrictedAccess", IS_RESTRICTED);
						// If no restricted workstation has this address, the result is null and
						// the user passes without a link check.
						ReservedWorkstation reservedWorkstation = reservedWorkstationQuery.singleValue();

						if (reservedWorkstation != null) {
							Query<ReservedWorkstationUser> reservedWorkstationQueryUser = ReservedWorkstationUser.getDataSetInstance().query();
							reservedWorkstationQueryUser.equals("userId", user);
							// Links the user row to the matched workstation by its id, passed as a
							// string.
							reservedWorkstationQueryUser.equals(ReservedWorkstationUser.FK().reservedWorkstation().ID(), reservedWorkstation.getId().toString());
							ReservedWorkstationUser reservedWorkstationUser = reservedWorkstationQueryUser.singleValue();

							if (reservedWorkstationUser == null) {
								// Thrown as a plain Exception so that the outer catch turns the
								// refusal into a ControllerException carrying this message with
								// the user name.
								throw new Exception("Não é possível aceder com o utilizador \"" + user + "\" a partir deste posto de atendimento...");
							}
						}
					} catch (DataSetException e) {
						// The wrapped data error is caught again by the outer catch, so callers
						// still receive a ControllerException.
						throw new RuntimeException(e);
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including a refused user, reaches the caller as a ControllerException
			// tagged with the dispatcher-authentication step.
			throw new ControllerException(ControllerExecutionStep.DISPATCHER_AUTHENTICATION, e);
		}
	}

}
