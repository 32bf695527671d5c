/*
 * Left navigation bar stage, open to anonymous users, whose view asks it for the stage currently
 * shown in the main content area; it reads that stage from a request attribute through the
 * injected context.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.interfaces.IStage;

@StageDefinition(id = "difleftnavbar", name = "Left Navigation Bar", service = "difhomeservice")
@View(target="internal/leftnavbar.jsp", defaultView=true)
@DispatcherMode(authenticate=false, authorize=false)
public class LeftNavBar {
	
	@Context
	protected IDIFContext	context;
	
	/**
	 * Returns null when no contentStage attribute was set on the request; the cast throws if
	 * something other than an IStage was stored under that name.
	 */
	public IStage getContentStage() {
		return (IStage) this.context.getRequest().getAttribute("contentStage");
	}
	
}
