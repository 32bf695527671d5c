/*
 * Registers a stage whose behaviour comes only from annotations, since the class has no members:
 * it renders an internal JSP, and the dispatcher neither authenticates nor authorizes its
 * requests.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;

@StageDefinition(name = "In construction", service = "difhomeservice")
@View(target = "internal/InConstruction.jsp")
@DispatcherMode(authenticate = false, authorize = false)
@Callback
public class InConstruction {
}
