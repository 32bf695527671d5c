/*
 * Handles the changePassword form for the user in session. On submit, execute runs its checks in
 * order: a user must be in session, the parameters must have no errors, the identity manager must
 * accept the current password, the new and confirmation passwords must match, and the new password
 * must fit any configured pattern. Each failed check adds a "warn" result message, and no
 * redirection follows. Once every check passes, the identity manager changes the password, and
 * processRedirection sends the user to the success stage with the stage to return to.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFUserInSession;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.utils.RegistrationConfiguration;
import pt.bratevex.utils.common.PasswordGenerator;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

@StageDefinition(
	name="Change Password Stage",
	service="difhomeservice"
)
@View(target="internal/changePasswordStage.jsp")
@DispatcherMode(authorize = false)
public class ChangePasswordStage {

	/**
	 * Like the other required parameters, this is bound to the changePassword form; a missing
	 * value shows up in parameterErrors, which execute checks before reading it.
	 */
	@Parameter(constraints="required",linkToForm="changePassword")
	protected String confirmNewPassword;

	@Parameter(constraints="required",linkToForm="changePassword")
	protected String currentPassword;

	/**
	 * Used only for the default passwordPolicyWarning text; every other result text comes from
	 * stageMessages.
	 */
	@InjectMessages
	protected Map<String,String> messages;

	@Parameter(constraints="required",linkToForm="changePassword")
	protected String newPassword;

	@InjectParameterErrors
	protected ParameterErrors parameterErrors;

	/**
	 * Optional; when it is absent, processRedirection falls back to the configured home stage.
	 */
	@Parameter(linkToForm="changePassword")
	protected String stageToRedirectID;

    
    @Inject
	IConfigurations				configurations;

    @Context
    IDIFContext context;
    
    @InjectMessages
    Map<String, String> stageMessages;
    
    @Inject
    IIdentityManager theIdentityManager;
    
	
	@OnSubmit(value="changePassword")
	public void execute() throws IdentityManagerException, ConfigurationException {
		
		
		// Without a user in session, only the noUserInSession message is added, since every later
		// check needs the user's ID.
		if(context.getSession().getUser() != null) { 
			// When parameter errors exist, execute adds no result message of its own and changes
			// nothing.
			if (!parameterErrors.hasErrors()) {
				// The current password is verified against the session user's ID before the new
				// one is looked at; a wrong one yields invalidPassword.
				if (theIdentityManager.isIdentityValid(context.getSession().getUser().getID(), this.currentPassword)) {
					if (this.newPassword.equals(this.confirmNewPassword)) {
						boolean canChangePassword = true;
						
						// The policy check applies only when a pattern is configured; the
						// validator also gets the user ID and the configured minimal number of
						// consecutive characters from the username.
						if (StringUtils.isNotEmpty(RegistrationConfiguration.getInstance().getPasswordPattern()) 
								&& !PasswordGenerator.isPasswordValid(RegistrationConfiguration.getInstance().getPasswordPattern(), context.getSession().getUser().getID(), 
										newPassword, RegistrationConfiguration.getInstance().getMinimalNumberConsecutiveCharatersFromUsername())) {
							String message = messages.get("passwordPolicyWarning");
							// A non-blank configured warning replaces the default
							// passwordPolicyWarning text.
							if (StringUtils.isNotBlank(RegistrationConfiguration.getInstance().getPasswordPatternWarning())) {
								message = RegistrationConfiguration.getInstance().getPasswordPatternWarning();
							}
							context.addResultMessage("warn", stageMessages.get("operationFailed") + " " + context.getSession().getUser().getID(), message);
							canChangePassword = false;
							
						}							
						
						if (canChangePassword) {
							DIFUserInSession existingUser = context.getSession().getUser();
							
							existingUser.setPassword(newPassword);
							
							
							
							try {
								// If this call throws, processRedirection is skipped and the user
								// stays on this stage with a warning.
								theIdentityManager.changePassword(context.getSession().getUser().getID(), newPassword);
								
								
								processRedirection();
								
							} catch (IdentityManagerException identityManagerException) {
								identityManagerException.printStackTrace();

								// The cause's message is joined with an HTML line break for
								// display, so "Change failed" with cause "Timeout" becomes "Change
								// failed<br />Timeout".
								String message = identityManagerException.getMessage();
								if (identityManagerException.getCause() != null)
									message = message + "<br />" + identityManagerException.getCause().getMessage();
								
								context.addResultMessage("warn", stageMessages.get("operationFailed") + " " + context.getSession().getUser().getID(), message);
							}
						}
					} else {
						context.addResultMessage("warn", stageMessages.get("operationFailed") + " " + context.getSession().getUser().getID(), stageMessages.get("newPasswordsDontMatch"));
					}
				} else {
					context.addResultMessage("warn", stageMessages.get("operationFailed") + " " + context.getSession().getUser().getID(), stageMessages.get("invalidPassword"));
				}
			}
		} else {
			context.addResultMessage("warn", stageMessages.get("operationFailed"), stageMessages.get("noUserInSession"));
		}
	}

	public String getStageToRedirectID() {
		return stageToRedirectID;
	}

	

	/**
	 * 
	 * Redirects the user to the change password success stage, passing on the {@link #stageToRedirectID} or, if none
	 * was given, the configured home stage
	 * 
	 * @throws ConfigurationException 
	 */
	private void processRedirection() throws ConfigurationException {
		// The "stagetoredirectid" key is the one ChangePasswordSuccessStage.getOriginalStage reads
		// from the request.
		Map<String, Object> redirectionParameters = new HashMap<String, Object>();
		// Besides null, the literal text "null" counts as no stage given, so a submitted "null"
		// also leads to the home stage.
		if (stageToRedirectID != null && !stageToRedirectID.equals("null")) {
			redirectionParameters.put("stagetoredirectid", stageToRedirectID);
		}else{
			// A ConfigurationException from reading the configuration is not caught here or in
			// execute, so it leaves execute to the caller.
			redirectionParameters.put("stagetoredirectid", ((HTTPControllerConfiguration) configurations.readConfiguration(HTTPControllerConfiguration.class)).getHomeStageID());	
		}										
		context.redirectTo("changepasswordsuccessstage", redirectionParameters);	
	}

}
