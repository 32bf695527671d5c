/*
 * Dashboard browser stage of DashboardService that lists the areas of one DashboardManager
 * instance for its JSP view. The manager id is held in session scope, so it persists between
 * requests. The init method fills it with a registered instance when none is set, and getAreas
 * then looks that instance up. getAdminMode checks the session user's groups for Administrators.
 */
package pt.bratevex.dif.presentation.entities.ddm.dashboards;

import java.util.Collection;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dataminer.definition.Area;
import pt.bratevex.dif.dataminer.definition.DashboardManager;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.security.IdentityManagerException;

@StageDefinition (
	  name = "DashboardManagerServer Browser",
	  service = "DashboardService"
  )
  @View(
		  target = "ddm/DashboardBrowser.jsp"
  )
public class DashboardBrowser {
	
	@Context
	protected IDIFContext				context;

	@Parameter
	protected String					id;
	
	@Parameter(
		    scope = ParameterScope.SESSION
	)
	protected String					managerID;
	
	@InjectMessages
	protected Map<String, String>		messages;

	public boolean getAdminMode() throws IdentityManagerException
	{
		// Matches the group id Administrators exactly; the identity lookup may throw
		// IdentityManagerException.
		return context.getSession().getUser().getGroupIDs().contains("Administrators");
	}
	
	public Collection<Area> getAreas() {
		return DashboardManager.getInstance(managerID).getAreas().values();
	}

	/**
	 * @return the managerID
	 */
	public String getManagerID() {
		return managerID;
	}

	@Init
	protected void init() {
		// A default is picked only when no id is set and at least one manager exists. It is
		// whichever key the map's iterator yields first; with no managers, managerID stays null.
		if (managerID==null && DashboardManager.getInstances().size()>0) {
			managerID = DashboardManager.getInstances().keySet().iterator().next();
		}
	}
	
	
}
