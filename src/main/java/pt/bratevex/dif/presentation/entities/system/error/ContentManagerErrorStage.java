/*
 * Handles ContentManagerException for errorhandlingservice and renders errorHandlerView.jsp
 * without authentication or authorization. On execute it reads the exception stored in the request
 * and searches its stack for a ContentManagerException through the inherited helper. Only when
 * that exception is a ContentItemNotFoundException does it put a localized title and message into
 * the stage results.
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
import pt.bratevex.dif.presentation.stages.AbstractErrorHandler;
import pt.bratevex.dif.utils.extensions.cms.exception.ContentItemNotFoundException;
import pt.bratevex.dif.utils.extensions.cms.exception.ContentManagerException;

@StageDefinition(
		name = "Content Manager Error Page",
		service = "errorhandlingservice")
@ExceptionHandler(exceptions = "pt.bratevex.dif.utils.extensions.cms.exception.ContentManagerException")
@View(target = "internal/errorHandlerView.jsp")
@DispatcherMode(authenticate = false, authorize = false)
public class ContentManagerErrorStage extends AbstractErrorHandler {

	@Context
	protected IDIFContext context;

	@InjectMessages
	protected Map<String, String> messages;

	public ContentManagerErrorStage() {
		super();
	}

	@Execute
	protected void execute() {

		// The other exception handlers in this package read the same request attribute key,
		// spelled exactly as it stands here.
		Exception originalException = (Exception) context.getRequest().getAttribute("RaisedExceptionCaghtInHandler");

		originalException = getExceptionWithinStack(ContentManagerException.class, originalException);

		// A null result means no ContentManagerException was found, and no stage result is added.
		if (originalException != null) {

			// Any other ContentManagerException subtype falls through this check and adds nothing
			// here.
			if (originalException instanceof ContentItemNotFoundException) {

				context.addStageResult("messageTitle", messages.get("contentNotFoundTitle"));
				context.addStageResult("messageContent", messages.get("contentNotFoundMessage"));
			}
		}
	}
}
