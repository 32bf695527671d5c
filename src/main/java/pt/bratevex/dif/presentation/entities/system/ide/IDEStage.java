/*
 * Serves the IDE page. On init it either sends the caller back to the home stage with a warning
 * when developer mode is off, or builds the shared IDEManager so project detection runs. The AJAX
 * "projects" call then reads that manager's project map and returns it as a grid sorted by ID.
 */
package pt.bratevex.dif.presentation.entities.system.ide;

import java.io.UnsupportedEncodingException;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.dif.utils.logging.DIFLogger;

/**
 * Simple in-browser IDE. Only accessible when DIF is in developer mode; lists the Maven projects detected by the
 * IDEManager.
 */
@StageDefinition(id = "ide", name = "DIF IDE", service = "ideservice")
@View(target = "internal/ide/IDEStage.jsp")
@DispatcherMode(authenticate = false, authorize = false)
@Callback
public class IDEStage {
	
	@Context
	protected IDIFContext context;
	
	@Init
	public void execute(IDIFContext context)
			throws IdentityManagerException, UnsupportedEncodingException {

		// The dispatcher mode turns off authentication and authorization, so this developer-mode
		// test decides whether the stage goes on to scan the file system.
		if(!DIFStartupConfiguration.getDeveloperMode()) {
			String message = "Can only access the IDE when in Development mode!";
			DIFLogger.getLogger().warn(message);
			context.redirectTo(HTTPControllerConfiguration.getInstance().getHomeStageID());
			context.addResultMessage("warn", "WARNING!", message);
		} else {
			// The first call builds the singleton and scans for projects. Later calls return it
			// unchanged, so a context passed here matters only the first time.
			IDEManager.getInstance(context);
		}
	}
	
	@OnAJAX("projects")
	public IJSONResponse getProjects()
			throws UnsupportedEncodingException {
		
		// The map values come in insertion order, with the WebApp project first and then its
		// siblings. "ID" is the key attribute that Project resolves to the artifactId.
		ListDataSet<Project> ds = new ListDataSet<Project>(Project.class, "ID", IDEManager.getInstance(context).getProjectDirectory().values());
		JSONResponseDataSetGrid<Project> response = new JSONResponseDataSetGrid<Project>(ds);
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "ID"));
		return response;

	}
}
