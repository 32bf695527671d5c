/*
 * Confirms a registration request from a link, then offers a login form that sends the user on to
 * a follow-up stage. performCodeValidation runs when the stage executes. It finds a
 * RegistrationAction in RegistrationPool, either by its numeric confirmation id or, in testing
 * mode, by a forced username. It executes the action if it is still pending and, on success,
 * stores the follow-up stage id and its parameters as a "key=value,key=value" string.
 * authenticateUser handles the "registrationlogin" submit: it parses that string back into a map
 * and redirects. Failures either return errorView with a result message or set an
 * "errordescriptor" request attribute that getErrorMessage reads back.
 */
package pt.bratevex.dif.presentation.entities.system.registration;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.annotations.stage.controller.InjectAuthenticationError;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.controller.ControllerException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.pools.ActionStatus;
import pt.bratevex.dif.presentation.registration.RegistrationAction;
import pt.bratevex.dif.presentation.registration.RegistrationPool;
import pt.bratevex.dif.startup.DIFStartupConfiguration;

@StageDefinition(
		name = "Registration Confirmation Stage",
		service = "registrationservice")
@View(target = "internal/registration/registrationconfirmationstage.jsp")
@DispatcherMode(
		authorize = false)
public class RegistrationConfirmationStage {

	protected RegistrationAction		action;

	@InjectAuthenticationError
	protected ControllerException		authenticationError;

// make this one parameter optional
	@Parameter
	protected String					confirmationId;

	@Context
	protected IDIFContext				context;

	@View(target = "internal/registration/registrationconfirmationerror.jsp")
	protected ViewObject				errorView;

	@InjectMessages
	protected Map<String, String>		messages;

	@InjectParameterErrors
	protected ParameterErrors			myParameterErrors;

	@Parameter(
			id = "_pass",
			constraints = "required",
			linkToForm = "registrationlogin")
	protected String					password;

	@Parameter(
			linkToForm = "registrationlogin")
	protected String					redirectStageId;

	//comma separated list of parameters in the form of key1=value1,key2=value2
	@Parameter(
			linkToForm = "registrationlogin")
	protected String					redirectStageParameters;

	@Parameter
	protected String					userIDToForce;

	@Parameter(
			id = "_user",
			constraints = "required",
			linkToForm = "registrationlogin")
	protected String					username;

	@Inject
	IDEMManager							demManager;

	@OnSubmit(
			value="registrationlogin")
	@SuppressWarnings(
			"unused")
	protected void authenticateUser() {
		
		// Missing _user or _pass (both required) produces parameter errors, and then neither a
		// redirect nor an error message happens here.
		if (!this.myParameterErrors.hasErrors()) {

			// A null injected authentication error means the login credentials were accepted.
			if (authenticationError == null) {
				
				if(this.redirectStageParameters != null) {
					Map<String,Object> params = new HashMap<String,Object>();
					
					// Inverse of the string built in performCodeValidation: "a=1,b=2" becomes
					// {a="1", b="2"}; every pair is expected to hold an '='.
					String[] parameterPairs = redirectStageParameters.split(",");
					
					for (String pair : parameterPairs) {
						String[] values = pair.split("=");
						params.put(values[0], values[1]);
					}
					
					this.context.redirectTo(redirectStageId,params);
					
				} else {
					this.context.redirectTo(redirectStageId);
				}
			} else {
				setErrorMessage("authenticationError"); 
			} 
		}
	}

	/**
	 * Has a side effect: with no redirect stage set, it stores the home stage id, so later
	 * redirects use it too; it returns "" when the DEM manager knows no such stage.
	 */
	public String getDestinationService() {
		if (this.redirectStageId == null) {
			this.redirectStageId = HTTPControllerConfiguration.getInstance().getHomeStageID();
		}

		IStage stage = this.demManager.getStage(this.redirectStageId);
		return stage == null ? "" : stage.getService().getName();
	}

	public String getErrorMessage() {
		Object error = context.getRequest().getAttribute("errordescriptor");
		
		if (error == null) {
			return null;
		} else {
			return error.toString();
		}
	}
	
	
	/**
	 * Stored on the request so getErrorMessage can return it while rendering the same request.
	 */
	private void setErrorMessage(String message) {
		context.getRequest().addAttribute("errordescriptor",message); 
	}
	

	/**
	 * The result stays null on success, leaving the stage's own view, and is errorView on any
	 * failure.
	 */
	@Execute
	protected synchronized ViewObject performCodeValidation() throws Exception {
		ViewObject result = null;

		// Only in testing mode can a username stand in for the confirmation id, bypassing the id
		// check below.
		boolean forcedTestingModeRegistration = DIFStartupConfiguration.getTestingMode() && this.userIDToForce != null;
		
		if (!forcedTestingModeRegistration && (this.confirmationId == null || this.confirmationId.length() == 0)) {
			this.context.addResultMessage("error", this.messages.get("errorMessage"), this.messages.get("invalidAccess"));
			result = errorView;
		} else {
			this.action = null;
			if (forcedTestingModeRegistration) {
				// Translate ID to confirmation code
				Collection<RegistrationAction> pending = RegistrationPool.getPool().getPendingActions();
				if (pending != null) {
					// The pending collection is locked while iterating; the first action whose
					// username matches wins, and it is then fetched from the pool by its id.
					synchronized (pending) {
						for (RegistrationAction a : pending) {
							if (this.userIDToForce.equals(a.getUsername())) {
								this.action = (RegistrationAction) RegistrationPool.getPool().getAction(a.getId());
								break;
							}
						}
					}
				}
			} else {
				try {
					// A non-numeric id such as "abc" is treated the same as an unknown id.
					this.action = (RegistrationAction) RegistrationPool.getPool().getAction(Long.parseLong(this.confirmationId));
				} catch (NumberFormatException e) {
					this.action = null;
				}
			}

			if (action == null) {
				this.context.addResultMessage("error", this.messages.get("errorMessage"), this.messages.get("noRegistrationRequestFound"));
				result = errorView;
			} else {
				// Only a pending action is executed; an already executed one skips this and still
				// reaches the success branch below.
				if (action.getStatus().equals(ActionStatus.PENDING)) {
					action.execute();
				}

				if (action.hasEnded() && action.getStatus().equals(ActionStatus.EXECUTED)) {
					// Falls back to the home stage when the action names no follow-up stage.
					this.redirectStageId = action.getFollowupStage();
					if (this.redirectStageId == null) {
						this.redirectStageId = HTTPControllerConfiguration.getInstance().getHomeStageID();
					}
					
					// With follow-up parameters {a=1,b=2} this yields "a=1,b=2", which
					// authenticateUser later splits.
					StringBuffer buffer = new StringBuffer();
					for(Map.Entry<String, String> entry : action.getFollowupStageParameters().entrySet()){
						if(buffer.length() > 0){
							buffer.append(",");
						}
						buffer.append(entry.getKey()+ "=" + entry.getValue());
					}
					this.redirectStageParameters = buffer.toString();
				} else {
					this.context.addResultMessage("error", this.messages.get("errorMessage"), action.getReason());
					result = errorView;
				}

				// A failure caused by the identity manager is rethrown after the error message has
				// already been queued above.
				if (action.getStatus() == ActionStatus.FAILED && action.getReasonException() != null
						&& action.getReasonException() instanceof IdentityManagerException) {

					IdentityManagerException exception = (IdentityManagerException) action.getReasonException();
					throw exception;

				}
			}
		}

		return result;
	}

}
