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
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

@StageDefinition(name = "Change User details Stage", service = "difhomeservice")
@View(target = "internal/ChangeUserDataStage.jsp")
@DispatcherMode(authorize = false)
public class ChangeUserDataStage {

	@Context
	protected IDIFContext context;

	@Parameter(constraints = "required", linkToForm = "changeData", trusted = true)
	protected String email;

	@InjectMessages
	protected Map<String, String> messages;

	@Parameter(constraints = "required", linkToForm = "changeData")
	protected String name;

	@Parameter(constraints = "required", linkToForm = "changeData")
	protected String nick;

	@InjectParameterErrors
	protected ParameterErrors parameterErrors;

	@Parameter(linkToForm = "changePassword")
	protected String stageToRedirectID;

	@Inject
	protected IIdentityManager theIdentityManager;

	@Execute
	public void execute() {

		DIFUserInSession user = context.getSession().getUser();
		if (user != null) {

			name = user.getName();
			nick = user.getNick();
			email = user.getEmail();
		}
	}

	public String getStageToRedirectID() {
		return stageToRedirectID;
	}

	private void processRedirection() throws ConfigurationException {

		Map<String, String> parameters = new HashMap<String, String>();
		if ((stageToRedirectID == null) || stageToRedirectID.equals("null")) {

			HTTPControllerConfiguration httpControllerConfiguration = (HTTPControllerConfiguration) ((IConfigurations) DIFIoCRegistry
					.get(IConfigurations.class))
					.readConfiguration(HTTPControllerConfiguration.class);
			context.redirectTo(httpControllerConfiguration.getHomeStageID());
		} else {
			context.redirectTo(stageToRedirectID);
		}

		context.addResultMessage("info", messages.get("userUpdatedTitle"),
				messages.get("userUpdated"), true, true);
	}

	@OnSubmit("changeData")
	public void submit() throws IdentityManagerException,
			ConfigurationException {

		if (context.getSession().getUser() != null) {

			if (!parameterErrors.hasErrors()) {
				try {

					IDIFUser user = theIdentityManager.getUser(context
							.getSession().getUser().getID());

					if (!user.getName().equals(name)
							|| !user.getNick().equals(nick)
							|| !user.getEmail().equals(email)) {

						user.setName(name);
						user.setEmail(email);
						user.setNick(nick);

						theIdentityManager.updateUser(user, user.getID());
						context.getSession().getUser().refresh();
					}

					processRedirection();
				} catch (IdentityManagerException identityManagerException) {

					identityManagerException.printStackTrace();

					String message = identityManagerException.getMessage();
					if (identityManagerException.getCause() != null) {
						message += "<br />"
								+ identityManagerException.getCause()
										.getMessage();
					}

					context.addResultMessage("warn", messages
							.get("operationFailed")
							+ " " + context.getSession().getUser().getID(),
							message, true, true);
				}
			}
		} else {
			// No user in session, so there is no user ID to report
			context.addResultMessage("warn",
					messages.get("operationFailed"),
					messages.get("noUserInSession"), true, true);
		}
	}
}
