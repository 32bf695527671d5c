/*
 * Maps UnauthorizedDocumentAccess to dynamicErrorStage.jsp, the same view ErrorStage uses, without
 * authentication or authorization. It adds no logic beyond what it inherits from
 * AbstractErrorHandler.
 */
package pt.bratevex.dif.presentation.entities.system.error;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.ExceptionHandler;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.presentation.stages.AbstractErrorHandler;

@StageDefinition(
    name = "Unauthorized Document Access Page",
    service = "errorhandlingservice"
)
@ExceptionHandler(exceptions="pt.bratevex.dif.utils.extensions.document.UnauthorizedDocumentAccess")
@View(target="internal/dynamicErrorStage.jsp")
@DispatcherMode (authenticate = false, authorize=false)
public class UnauthorizedDocumentAccessErrorStage extends AbstractErrorHandler {

	public UnauthorizedDocumentAccessErrorStage() {
		super();
	}

}
