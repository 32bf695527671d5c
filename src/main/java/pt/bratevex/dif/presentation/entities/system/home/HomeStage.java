/*
 * Home stage of the home service, shown through an internal JSP with no authentication or
 * authorization checks. Its execute step sends a logged-in member of the Administrators group to
 * the admin home stage. Everyone else is left on this stage's own view.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.exception.security.IdentityManagerException;

@StageDefinition(id = "difhomestage", name = "Home", service = "difhomeservice")
@View(target="internal/homeStage.jsp")
@DispatcherMode(authenticate=false, authorize=false)
@Callback
public class HomeStage {
	
	@Execute
	public void execute(IDIFContext context) throws IdentityManagerException {
		
		// isLogged is tested first so getUser is only reached for an authenticated session; the
		// group test matches the literal group ID Administrators against the user's group ID list.
		if (context.getSession().isLogged() && context.getSession().getUser().getGroupIDs().contains("Administrators")) { 		// redirect only when is an administrator
			context.redirectTo("difadminhomestage");
		}
		
	}
	
}
