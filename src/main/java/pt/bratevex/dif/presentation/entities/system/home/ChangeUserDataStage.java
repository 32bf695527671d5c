/*
 * Lets the logged-in user view and edit their name, nick and email on a form. When the stage is
 * shown, execute copies the session user's current values into the form fields. Submitting the
 * "changeData" form runs submit, which reloads the user through the identity manager and writes
 * back only if something changed, then redirects through processRedirection. Identity manager
 * failures during the update are turned into a warning result message and are not rethrown.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFUserInSession;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

/**
 * Stage responsible for updating the personal information of an existing user.<br>
 * <br>
 * Allows the user to update his personal information and contacts with the application
 *         {@link IIdentityManager}.
 */
@StageDefinition(
		  name="Change User details Stage", 
		  service="difhomeservice"
)
@View(
		target="internal/ChangeUserDataStage.jsp"
)
@DispatcherMode(
		  authorize=false	
)
public class ChangeUserDataStage
{
	
	@Context
	protected IDIFContext context;

	/**
	 * Required on the "changeData" form and declared trusted in its parameter definition.
	 */
	@Parameter(
			  constraints="required",
			  linkToForm="changeData", 
			  trusted=true
	)
	protected String email;
	
	@InjectMessages
	protected Map<String, String> messages;
	
	@Parameter(
			  constraints="required",
			  linkToForm="changeData"
	)
	protected String name;
	
	@Parameter(
			  constraints="required",
			  linkToForm="changeData"
	)
	protected String nick;
	
	@InjectParameterErrors
	protected ParameterErrors parameterErrors;
	
	/**
	 * Bound to the "changePassword" form and has no required constraint, so it may be absent.
	 */
	@Parameter(
			  linkToForm = "changePassword"
	)
	protected String stageToRedirectID;
	
	@Inject
	protected IIdentityManager theIdentityManager;
	
	@Execute
	public void execute()
	{
		
		// Without a session user the fields are left as they are, with no message.
		DIFUserInSession user = this.context.getSession().getUser();
		
		if(user != null)
		{
			this.name = user.getName();
			this.nick = user.getNick();
			this.email = user.getEmail();
		}
		
	}
	
	public String getStageToRedirectID()
	{
		return this.stageToRedirectID;
	}
	
	/**
	 * Redirects to stageToRedirectID, or to the configured home stage when it is null or the
	 * literal text "null". Configuration read errors propagate to the caller.
	 */
	private void processRedirection() throws ConfigurationException
	{
		Map<String, String> arguments = new HashMap<String, String>();		
		if((this.stageToRedirectID != null) && (!stageToRedirectID.equals("null")))
		{
			this.context.redirectTo(stageToRedirectID);
		}
		else 
		{
			this.context.redirectTo(((HTTPControllerConfiguration)((IConfigurations)DIFIoCRegistry.get(IConfigurations.class)).readConfiguration(HTTPControllerConfiguration.class)).getHomeStageID());
		}
		
		// Added after either redirect branch, so the success message accompanies whichever target
		// was chosen.
		this.context.addResultMessage("info", this.messages.get("userUpdatedTitle"), this.messages.get("userUpdated"), true, true);
	}
	
	@OnSubmit("changeData")
	public void submit() throws IdentityManagerException, ConfigurationException
	{
		
		IDIFUser user;
		
		if(this.context.getSession().getUser() != null)
		{
			// When validation reports errors, such as an empty required field, nothing is saved,
			// no redirect happens and no message is added.
			if(!this.parameterErrors.hasErrors())
			{
				
				try
				{
					// Reloads the stored record by the session user's ID instead of editing the
					// session object directly.
					user = this.theIdentityManager.getUser(this.context.getSession().getUser().getID());
					
					// Saves only when at least one value differs. For example, a new name with the
					// same nick and email still sets all three and calls updateUser once. If
					// nothing differs, the update is skipped but the success redirect still
					// happens.
					if(!StringUtils.equals(user.getName(), this.name) || !StringUtils.equals(user.getNick(), this.nick) || !StringUtils.equals(user.getEmail(), this.email))
					{
						user.setName(this.name);
						user.setEmail(this.email);
						user.setNick(this.nick);
						
						this.theIdentityManager.updateUser(user, user.getID());
						
						// Refreshes the session user so later stages see the new values.
						this.context.getSession().getUser().refresh();
					}
					
					this.processRedirection();
					
				}
				catch(IdentityManagerException identityManagerException)
				{
					
					identityManagerException.printStackTrace();
					
					String message = identityManagerException.getMessage();
					
					if(identityManagerException.getCause() != null)
					{
						
						// The cause is joined with an HTML line break so both messages show in the
						// result.
						message += "<br />" + identityManagerException.getCause().getMessage();
						
					}
					
					// The warning title carries the session user's ID to identify which account
					// failed.
					this.context.addResultMessage("warn", this.messages.get("operationFailed") + " " + this.context.getSession().getUser().getID(), message, true, true);
					
				}
				
			}
		}
		else
		{
			// No user in session, so there is no user ID to report
			this.context.addResultMessage("warn", this.messages.get("operationFailed"), this.messages.get("noUserInSession"), true, true);
		}
		
	}

}
