/*
 * Handles SessionTimeoutException and has no view of its own. Execute adds a warning result
 * message built from the bundle's messageTitle and messageContent texts. It then redirects to the
 * login stage that the HTTP controller configuration names.
 */
package pt.bratevex.dif.presentation.entities.system.error;

import java.util.Map;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.ExceptionHandler;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.presentation.stages.AbstractErrorHandler;

@StageDefinition(
    name = "Session Timmed Page",
    service = "errorhandlingservice"
)
@ExceptionHandler(exceptions="pt.bratevex.dif.exception.controller.SessionTimeoutException")
@DispatcherMode (authenticate = false, authorize=false)
public class ExpiredSessionErrorStage extends AbstractErrorHandler {
	
	@Context
	protected IDIFContext context;
	
	@InjectMessages
	protected Map<String, String> messages;
	
	public ExpiredSessionErrorStage() {
		super();
	}
	
	// Both calls run for every timeout, with no look at the exception itself, so the redirect is
	// this stage's only outcome.
	@Execute
	protected void execute() {
		
		context.addResultMessage("warn", messages.get("messageTitle"), messages.get("messageContent"));
		context.redirectTo(HTTPControllerConfiguration.getInstance().getLoginStageID());
	}
}
