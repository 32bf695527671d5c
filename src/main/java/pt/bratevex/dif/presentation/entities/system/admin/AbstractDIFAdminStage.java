/*
 * Serves as a common base for admin stages, holding an injected context, DEM manager and message
 * map, and exposing the application tag and the current stage's client name.
 */
package pt.bratevex.dif.presentation.entities.system.admin;

import com.google.inject.Inject;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.http.HttpUtils;

public class AbstractDIFAdminStage {

	private static IRegistrationManager registrationManager;
	
	@Context
	protected IDIFContext context;
	
	@Inject
	protected IDEMManager demManager;
	
	static {
		// Looked up once when the class loads and shared by every instance, so getClientName
		// relies on this lookup.
		registrationManager = DIFIoCRegistry.getRegistry().getImplementation(IRegistrationManager.class);
	}
	
	@InjectMessages
    protected Map<String, String> messages;

	public String getApplicationTag() {
		return HttpUtils.getApplicationTag();
	}
	
	public String getClientName() {
		// The stage comes from the request's contentStage attribute; a value there that is not an
		// IStage makes the cast throw.
		return registrationManager.getStageClientName( (IStage) context.getRequest().getAttribute("contentStage"));
	}
}
