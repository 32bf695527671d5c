/*
 * Handles LicenseViolationException through licenseViolationError.jsp without authentication or
 * authorization. Execute reads the exception stored in the request and looks for a
 * LicenseViolationException in its stack. When one is found, it adds a bundle title and the
 * exception's own message as the stage results.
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
import pt.bratevex.dif.exception.controller.LicenseViolationException;
import pt.bratevex.dif.presentation.stages.AbstractErrorHandler;

@StageDefinition(
    name="License Error Page",
    service="errorhandlingservice"
)
@ExceptionHandler(exceptions="pt.bratevex.dif.exception.controller.LicenseViolationException")
@View(target="internal/licenseViolationError.jsp")
@DispatcherMode (authenticate = false, authorize=false)
public class LicenseViolationErrorStage extends AbstractErrorHandler {

	@Context
	protected IDIFContext						    context;
	@InjectMessages
	protected Map<String, String>						messages;

	public LicenseViolationErrorStage() {
		super();
	}

	@Execute
	protected void execute() {
		
		Exception originalException = (Exception) context.getRequest().getAttribute("RaisedExceptionCaghtInHandler");
		LicenseViolationException licenseViolation = null;
		
		// When no LicenseViolationException is found the result is null, and nothing is added.
		originalException = getExceptionWithinStack(LicenseViolationException.class, originalException);
		
		if (originalException != null) {
			
			// The cast relies on the helper returning an instance of the requested class.
			licenseViolation = (LicenseViolationException) originalException;
			context.addStageResult("messageTitle", messages.get("messageTitle"));
			// The content is the exception's own text rather than a bundle entry, so its wording
			// comes from wherever the exception was raised.
			context.addStageResult("messageContent", licenseViolation.getMessage());
		}
	}
}
