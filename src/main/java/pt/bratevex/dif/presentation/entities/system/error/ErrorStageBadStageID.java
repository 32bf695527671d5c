/*
 * Error stage for an invalid stage request, viewed through badStageErrorStage.jsp without
 * authentication or authorization. In developer mode, execute switches to the developer view
 * instead. The getters expose data from the usage-issues manager and from the HTTP controller
 * configuration: whether any issues exist, the issues grouped by key, those keys, and the site map
 * stage ID.
 */
package pt.bratevex.dif.presentation.entities.system.error;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.managers.impl.UsageIssuesManagerImpl;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.issues.UsageIssue;
import pt.bratevex.dif.startup.DIFStartupConfiguration;

@StageDefinition(
		name = "Invalid Stage Error Page",
		service = "errorhandlingservice")
@View(target = "internal/badStageErrorStage.jsp")
@DispatcherMode(authenticate = false, authorize = false)
public class ErrorStageBadStageID {

	@View(target="internal/badStageDeveloperStage.jsp")
	ViewObject developerView;
	
	public ErrorStageBadStageID() {
		super();
	}

	/**
	 * The developer-mode flag is read on each call, so the choice follows the startup
	 * configuration. Outside developer mode the method returns null.
	 */
	@Execute
	public ViewObject execute(IDIFContext context) {
		if (DIFStartupConfiguration.getDeveloperMode()) {
			return developerView;
		} else {
			return null;
		}
	}
	
	public boolean getHasIssues() {
		return UsageIssuesManagerImpl.getInstance().hasIssues();
	}

	public Map<String, List<UsageIssue>> getIssues() {
		return UsageIssuesManagerImpl.getInstance().getIssues();
	}

	/**
	 * Copies the key set into a new list on each call, so callers can change the list without
	 * touching the manager's map.
	 */
	public List<String> getIssuesKeys() {
		return new ArrayList<String>(UsageIssuesManagerImpl.getInstance().getIssues().keySet());
	}

	public String getSiteMapStageID() {
		return HTTPControllerConfiguration.getInstance().getSiteMapStageID();
	}
	
}
