/*
 * Handles IdentityManagerException and renders errorHandlerView.jsp without authentication or
 * authorization. Execute takes the exception stored in the request under
 * RaisedExceptionCaghtInHandler and finds an IdentityManagerException in its stack through the
 * inherited helper. It adds the bundle's messageTitle and messageContent as stage results only for
 * a read-only failure.
 */
package pt.bratevex.dif.presentation.entities.system.error;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.ExceptionHandler;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.presentation.stages.AbstractErrorHandler;

@StageDefinition(
    name="LDAP Error Page",
    service="errorhandlingservice"
)
@ExceptionHandler(exceptions="pt.bratevex.dif.exception.security.IdentityManagerException")
@View(target="internal/errorHandlerView.jsp")
@DispatcherMode (authenticate = false, authorize=false)
public class IdentitityManagerErrorStage extends AbstractErrorHandler {
  
	@Context
	protected IDIFContext 		context;
	@InjectMessages
	protected Map<String, String>	messages;
	
	public IdentitityManagerErrorStage() {
		super();
	}

	@Execute
	protected void execute() {
		
		Exception originalException = (Exception) context.getRequest().getAttribute("RaisedExceptionCaghtInHandler");
		IdentityManagerException identityException = null;
		
		originalException = getExceptionWithinStack(IdentityManagerException.class, originalException);
		
		if (originalException != null) {
			
			// The cast relies on the helper returning an instance of the class it was asked for.
			identityException = (IdentityManagerException) originalException;
			
			// Other identity failures add no stage results, so this stage gives the view no title
			// or content for them.
			if (identityException.isReadOnlyException()) {
				context.addStageResult("messageTitle", messages.get("messageTitle"));
				context.addStageResult("messageContent", messages.get("messageContent"));
			}
		}
	}
	
}
