package pt.bratevex.dif.presentation.entities.system.error;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.ClientDescriptor;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;

/**
 * Stage to present users a message to confirm if they want to load the system anyway, when an incompatible browser is detected.
 * 
 */
@StageDefinition(
    name = "Browser Error Stage",
    service = "errorhandlingservice"
)
@View(target="internal/browservalidator.jsp")
@DispatcherMode (authenticate = false, authorize=false)
public class BrowserValidator {
	
	@Context
	protected IDIFContext context;
	
	@Execute
	public void execute() {
		if ("true".equals(context.getRequest().getParameter("acknoledge"))) {
			//User acknowledges and allows to proceed
			context.getSession().addAttribute("INVALID_BROWSER_ACCEPTED", true);
			context.redirectTo("difhomestage");						
		}
	}

	public ClientDescriptor getClient() {
		return context.getRequest().getClient();
	} 
	
}
