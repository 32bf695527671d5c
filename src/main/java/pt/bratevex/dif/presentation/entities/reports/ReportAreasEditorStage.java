/*
 * Implements a stage that lets an authorized user choose areas of a report template and push them
 * onto the report instances already built from it. init refuses access unless a template ID is
 * given, the session is logged in and the user may edit that template; execute then publishes how
 * many instances the template has. The getUpdatableAreas AJAX call feeds a selectable grid of the
 * template's HTML and FreeMarker areas, and updateReportAreas later reads that grid's selection
 * from the session and runs the instance update in a server process worker. The two AJAX calls are
 * linked only through the shared selection handler ID built from this class name and
 * UPDATABLE_AREAS_AJAX_ID.
 */
package pt.bratevex.dif.presentation.entities.reports;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateArea;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.dataprovider.DataProvider;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.GridSelectionHandler;
import pt.bratevex.dif.reporting.engine.ReportTemplateManager;
import pt.bratevex.dif.reporting.engine.exceptions.UnauthorizedReportAccess;
import pt.bratevex.dif.reporting.engine.types.AreaType;

/**
 * Stage for selecting report template areas and updating them on the existing report instances.
 */
@StageDefinition(name = "Report Areas Editor Stage", service = "ReportsService")
@View(target = "reports/ReportAreasEditorStage.jsp")
public class ReportAreasEditorStage {
	
	
	/**
	 * Serves as the AJAX ID of the areas grid and as part of the session key of its selection
	 * handler, so renaming it affects both the grid and the update step.
	 */
	public static final String	UPDATABLE_AREAS_AJAX_ID = "updatableAreas";
	
	/**
	 * Identifier under which the update worker is registered for the session.
	 */
	protected static final String UPDATE_REPORT_AREAS_WORKER = "updateReportAreasWorker";
		
	
	@Context
	protected IDIFContext		context;
	
	/**
	 * Template whose areas are listed and whose instances are updated; read from request scope on
	 * each call.
	 */
	@Parameter(scope=ParameterScope.GLOBAL_REQUEST)
	protected Long				reportTemplateID;
	
	@InjectMessages
	protected Map<String, String> stageMessages;
	
	

	@Execute
	protected void execute() throws DataSetException {
		// Without a template ID the total stays 0 instead of running a query.
		Long instancesTotal = 0L; 
		if (this.reportTemplateID!=null)
			instancesTotal = ReportInstance.getDataSetInstance().query().equals(ReportInstance.FK().reportTemplate().ID(), this.reportTemplateID.toString()).count();
		context.addStageResult("instancesTotal",instancesTotal);
	}
	
	@OnAJAX(UPDATABLE_AREAS_AJAX_ID)
	public IJSONResponse getUpdatableAreas() throws UnauthorizedReportAccess, DataSetException {
		
		IDEMManager demManager = (IDEMManager) DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);
		IMessageManager messageManager = (IMessageManager) DIFIoCRegistry.getRegistry().getImplementation(IMessageManager.class);

		// Merges the DataProvider stage's messages for the session language into this stage's
		// message map, mutating it in place, so area type labels resolve.
		this.stageMessages.putAll(messageManager.getMessages( demManager.getStage( DataProvider.class.getSimpleName() ), context.getLanguage()));
		
		JSONResponseDataSetGrid<ReportTemplateArea>	response = new JSONResponseDataSetGrid<ReportTemplateArea>(ReportTemplateArea.getDataSetInstance());
		
		// The Decode spec alternates stored value and label, mapping "HTML", "FM" and "CHART" to
		// translated names for the typeCalc column.
		response.addCalculatedField("typeCalc", new Decode("type","HTML,"+stageMessages.get("areaType.html") +",FM,"+stageMessages.get("areaType.freeMarker")+",CHART,"+stageMessages.get("areaType.chart")));
		// reportTemplateID is dereferenced here without a null check; init rejects requests where
		// it is null.
		response.addFilter(new Filter(ReportTemplateArea.FK().reportTemplate().ID(), FilterType.EQUALS,reportTemplateID.toString()));
		// Chart areas are excluded: only HTML and FreeMarker areas are listed as updatable.
		response.addFilter(new Filter("type", FilterType.IN, AreaType.HTML.getDBRepresentation()+","+AreaType.FREE_MARKER.getDBRepresentation()));
		// All boolean flags are false and the last argument is null, turning off the grid's REST
		// action handling.
		response.setHandleRESTActions(false, false, false, false, null);
		
		return response;
				
	}
		
	@Init
	protected void init() throws UnauthorizedReportAccess {
		
		// Access is denied both to anonymous sessions and when no template ID is given, before the
		// permission check runs.
		boolean allowAccess = this.reportTemplateID!=null && this.context.getSession().isLogged();
		
		if (allowAccess) {
			allowAccess = ReportTemplateManager.getInstance().canEditReportTemplate(context.getSession(), this.reportTemplateID);
		}
		
		if (!allowAccess) {
			// Thrown whenever any of the three conditions fails.
			throw new UnauthorizedReportAccess();
		}
	}
	
	@OnAJAX("updateReportAreas")
	public ServerProcessResult updateReportAreas() throws HibernateException {
		
		Map<String, Object> params = new HashMap<String, Object>();
	
		GenericServerProcessWorker worker = GenericServerProcessWorker.getInstance(new IServerProcessExecutor() {
			
			
			@Override
			public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language) {
				try {
																		
					// Reads the rows the user ticked in the getUpdatableAreas grid, using the same
					// session ID that grid's selection is stored under.
					GridSelectionHandler	   selectionHandler = GridSelectionHandler.getSelectionHandler(context.getSession(), GridSelectionHandler.getSelectionHandlerSessionID(ReportAreasEditorStage.class.getSimpleName(), UPDATABLE_AREAS_AJAX_ID));
					List<String>      areasIdList = selectionHandler.getSelectedRecordsIDList();

					// The worker is passed on so the manager can work with the running process;
					// the returned count is stored as a string property named "processed".
					Long processed = ReportTemplateManager.getInstance().updateReportInstancesAreas(reportTemplateID, areasIdList, worker);
					
					worker.getResult().getProps().put("processed", processed.toString());
				
					worker.setProcessEnded();
					
				} catch(Exception e) {
					
					// On any failure the exception message becomes the worker's action description
					// and the process is marked failed instead of ended.
					worker.setActionDescription(e.getMessage());
					worker.setProcessFailed();
					e.printStackTrace();
				}									
											
			}
			
		}, context.getSession(), UPDATE_REPORT_AREAS_WORKER, params, true);

		// The empty params map is handed to the worker; the response is the worker's current
		// result, with cleanup tied to the process finishing.
		return worker.getResultAndCleanupAfterFinish();
	}
	
}
