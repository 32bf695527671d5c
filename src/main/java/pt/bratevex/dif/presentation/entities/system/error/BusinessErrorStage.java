/*
 * Stage of errorhandlingservice that is picked for AbstractCustomBusinessException. It holds no
 * code and only maps that error to businessErrorStage.jsp, with authentication and authorization
 * turned off in dispatch.
 */
package pt.bratevex.dif.presentation.entities.system.error;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.ExceptionHandler;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;

@StageDefinition(
    name="Business Error Stage",
    service="errorhandlingservice"
)
@ExceptionHandler(exceptions="pt.bratevex.dif.exception.AbstractCustomBusinessException")
@View(target="internal/businessErrorStage.jsp")
@DispatcherMode (authenticate = false, authorize=false)
public class BusinessErrorStage {

	public BusinessErrorStage() {
		super();
	}
}
