/*
 * Declares the home service's accessibility stage, which renders the internal accessibility page
 * with a callback annotation and with authentication and authorization both turned off.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;

@StageDefinition(
		name = "Accessibility",
		service = "difhomeservice"
)
@DispatcherMode(authenticate = false, authorize = false)
@Callback
@View(	
		target = "internal/accessibility.jsp"
)
public class Accessibility {

}
