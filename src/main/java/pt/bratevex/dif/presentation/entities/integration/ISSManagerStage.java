/*
 * Backs the ISS manager page, where a user picks an ISS instance, sees its monitoring dashboard
 * and edits its tuning values. Each execute call runs these steps in order. In development mode
 * with no managed ISS, it first starts two test generators. It then defaults the session's issID
 * to a managed ISS. It builds the dashboard when none exists or a refresh is requested. Finally it
 * fills the form fields from that ISS. The dashboard indicators read the ISS execution-time queues
 * through QueueToJSONResponse. AJAX calls return the selected ISS and its live counters, and the
 * issconfigs submission writes edited values back to it.
 */
package pt.bratevex.dif.presentation.entities.integration;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dataminer.definition.Area;
import pt.bratevex.dif.dataminer.definition.ChartType;
import pt.bratevex.dif.dataminer.definition.DashBoard;
import pt.bratevex.dif.dataminer.definition.DashboardManager;
import pt.bratevex.dif.dataminer.session.DDMSession;
import pt.bratevex.dif.dataminer.session.IDDMSession;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ToDate;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ValueOf;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.AbstractIndicator;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.IIndicatorDataProvider;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.IndicatorData;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.iss.ISS;
import pt.bratevex.iss.ISSManager;
import pt.bratevex.iss.TimeStatsSnapshot;
import pt.bratevex.log.LogLevel;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

@StageDefinition(name="ISS Manager", service="issmanagerservice")
@View(target="internal/integration/issmanager.jsp")
@Callback
public class ISSManagerStage {

	/**
	 * Prefix joined with issID, so each ISS instance gets its own DashboardManager, created and
	 * checked under the same combined id.
	 */
	public static final String ISS_DASHBOARD_MANAGER_ID = "ISSDashBoardManager";

	@Context
	protected IDIFContext context;

	@InjectParameterErrors
	protected ParameterErrors errors;

	/**
	 * Session scope keeps the chosen ISS across requests; execute, getISS, getStats and saveConfig
	 * all act on this id.
	 */
	@Parameter(scope=ParameterScope.SESSION)
	protected String issID;

	@InjectMessages
	protected Map<String, String> messages;

	/**
	 * The new* fields belong to the issconfigs form. Execute fills them from the current ISS and
	 * saveConfig applies them, so the form opens showing the live values.
	 */
	@Parameter(constraints="required", linkToForm="issconfigs")
	protected Long newmaxActiveWorkers;

	@Parameter(constraints="required", linkToForm="issconfigs")
	protected Long newmaximumExecutionTime;

	@Parameter(constraints="required", linkToForm="issconfigs")
	protected Long newmaximumThreshold;
	
	@Parameter(constraints="required", linkToForm="issconfigs")
	protected Long newminimumExecutionTime;

	@Parameter(constraints="required", linkToForm="issconfigs")
	protected Long newminimumThreshold;

	@Parameter(linkToForm="issconfigs", defaultValue="false")
	protected Boolean persistConfig;

	/**
	 * Defaults to false, so the dashboard is rebuilt only when it is missing or when this flag is
	 * explicitly sent.
	 */
	@Parameter(defaultValue="false")
	protected Boolean refresh;
	
	@Inject
	IConfigurations config;
	@Execute
	protected void execute() throws IdentityManagerException, ConfigurationException {

		// only create ISS test instances when development mode is on
		if (ISSManager.getManagedISSs().isEmpty() && DIFStartupConfiguration.isProductionMode() == false) {

			// generate certain ISS development data
            ISSManager.getISS(ISSDevelopmentDataGenerator.DIF_DEVELOPMENT_TESTS_ISS_INSTANCE_ID + "Instance1");
			// The generator schedules 5000 processes 500 ms apart, which takes about 2500 seconds
			// in total. With maxSecs 10, each process sleeps nextInt(10) seconds, so 0 to 9
			// seconds; with 2 below, 0 or 1 second.
			new ISSDevelopmentDataGenerator("Instance1", 10).start();

            ISSManager.getISS(ISSDevelopmentDataGenerator.DIF_DEVELOPMENT_TESTS_ISS_INSTANCE_ID + "Instance2");
            new ISSDevelopmentDataGenerator("Instance2", 2).start();
        }

		if (!ISSManager.getManagedISSs().isEmpty()) {
			if (issID == null) {
				// With no ISS chosen yet, the first key yielded by the managed-ISS key set is used
				// and stored in the session for later requests.
				issID=ISSManager.getManagedISSs().keySet().iterator().next();
			}

			if (refresh || !DashboardManager.exists(ISS_DASHBOARD_MANAGER_ID + issID)) {

				// A failure here is only logged as a BusinessException and the dashboard is still
				// built.
				try {
					((IDDMSession) DIFIoCRegistry.getRegistry().getImplementation(IDDMSession.class)).initialize(context.getSession());
				} catch (IdentityManagerException e) {
					new BusinessException("Error while initializaing the dif session to clear session cache", e).addToExceptionContext(context).log(LogLevel.ERROR);
				}

				ISS iss = ISSManager.getISS(issID);

				DashboardManager dash = DashboardManager.getInstance(ISS_DASHBOARD_MANAGER_ID + issID);

				// All six indicators and both dashboards go into this single "ISS" area.
				Area singleArea = new Area("ISS", "ISS");
				dash.addArea(singleArea);

				//Indicator ISS by DAY
				AbstractIndicator indicator = new IndicatorData("ISS.BY_DAY_EXECUTION", messages.get("dayExecutionChart"),
						new QueueToJSONResponse(iss.getExecutionTimeStats().getStatsByDay(), "d MMM"));
				indicator.setDescription(messages.get(""));
				// Series field names refer to QueueToJSONResponse calculated fields: "value" is
				// numberOfRequests and "value4" is numberOfPendingRequests.
				indicator.addSeries(ChartType.AREA, messages.get("executions"), messages.get("executions"), "value");
				indicator.addSeries(ChartType.LINE, messages.get("requestsWaiting"), messages.get("requestsWaiting"), "value4");
				indicator.setyAxisTitle(messages.get("executions"));
				indicator.setDescriptionTitle(messages.get("date"));
				indicator.setAutoRefreshInterval(36000000); //600 Minutes
				indicator.setGroupTitle("ISS (" + messages.get("executions") + ")");
				singleArea.addIndicator(indicator);


				//Indicator ISS by HOUR
				indicator = new IndicatorData("ISS.BY_HOUR_EXECUTION", messages.get("hourExecutionChart"),
						new QueueToJSONResponse(iss.getExecutionTimeStats().getStatsByHour(), "HH:mm"));
				indicator.setDescription(messages.get(""));
				indicator.addSeries(ChartType.AREA, messages.get("executions"), messages.get("executions"), "value");
				indicator.addSeries(ChartType.LINE, messages.get("requestsWaiting"), messages.get("requestsWaiting"), "value4");
				indicator.setyAxisTitle(messages.get("executions"));
				indicator.setDescriptionTitle(messages.get("date"));
				// Hour and minute indicators set time keys and minutes; getData reads isUseMinutes
				// back to configure its ToDate fields. Day indicators leave these unset.
				indicator.setTimeKeys(true);
				indicator.setUseMinutes(true);
				indicator.setAutoRefreshInterval(36000000); //600 Minutes
				indicator.setGroupTitle("ISS (" + messages.get("executions") + ")");
				singleArea.addIndicator(indicator);


				//Indicator ISS by MINUTE
				indicator = new IndicatorData("ISS.BY_MINUTE_EXECUTION", messages.get("minuteExecutionChart"),
						new QueueToJSONResponse(iss.getExecutionTimeStats().getStatsByMinute(), "HH:mm"));
				indicator.setDescription(messages.get(""));
				indicator.addSeries(ChartType.AREA, messages.get("executions"), messages.get("executions"), "value");
				indicator.addSeries(ChartType.LINE, messages.get("requestsWaiting"), messages.get("requestsWaiting"), "value4");
				indicator.setyAxisTitle(messages.get("executions"));
				indicator.setDescriptionTitle(messages.get("date"));
				indicator.setTimeKeys(true);
				indicator.setUseMinutes(true);
				indicator.setAutoRefreshInterval(30000); //30 Seconds
				indicator.setGroupTitle("ISS (" + messages.get("executions") + ")");
				singleArea.addIndicator(indicator);


				//Indicator ISS with AVERAGE by DAY
				indicator = new IndicatorData("ISS.BY_DAY_AVERAGE", messages.get("dayAverageTimeChart"),
						new QueueToJSONResponse(iss.getExecutionTimeStats().getStatsByDay(), "d MMM"));
				indicator.setDescription(messages.get(""));
				// Here "value3" carries averageTime and "value2" carries meanExecutionTime, per
				// the calculated fields in QueueToJSONResponse.
				indicator.addSeries(ChartType.AREA, messages.get("averageExecution"), messages.get("averageExecution"), "value3");
				indicator.addSeries(ChartType.LINE, messages.get("meanTime"), messages.get("meanTime"), "value2");
				indicator.setAutoRefreshInterval(36000000); //600 Minutes
				indicator.setyAxisTitle(messages.get("averageTime"));
				indicator.setDescriptionTitle(messages.get("date"));
				indicator.setGroupTitle("ISS (" + messages.get("averageTime") + ")");
				singleArea.addIndicator(indicator);

				//Indicator ISS with AVERAGE by HOUR
				indicator = new IndicatorData("ISS.BY_HOUR_AVERAGE", messages.get("hourAverageTimeChart"),
						new QueueToJSONResponse(iss.getExecutionTimeStats().getStatsByHour(), "HH:mm"));
				indicator.setDescription(messages.get(""));
				indicator.addSeries(ChartType.AREA, messages.get("averageExecution"), messages.get("averageExecution"), "value3");
				indicator.addSeries(ChartType.LINE, messages.get("meanTime"), messages.get("meanTime"), "value2");
				indicator.setTimeKeys(true);
				indicator.setUseMinutes(true);
				indicator.setAutoRefreshInterval(36000000); //600 Minutes
				indicator.setyAxisTitle(messages.get("averageTime"));
				indicator.setDescriptionTitle(messages.get("date"));
				indicator.setGroupTitle("ISS (" + messages.get("averageTime") + ")");
				singleArea.addIndicator(indicator);

				//Indicator ISS with AVERAGE by MINUTE
				indicator = new IndicatorData("ISS.BY_MINUTE_AVERAGE", messages.get("minuteAverageTimeChart"),
						new QueueToJSONResponse(iss.getExecutionTimeStats().getStatsByMinute(), "HH:mm"));
				indicator.setDescription(messages.get(""));
				indicator.addSeries(ChartType.AREA, messages.get("averageExecution"), messages.get("averageExecution"), "value3");
				indicator.addSeries(ChartType.LINE, messages.get("meanTime"), messages.get("meanTime"), "value2");
				indicator.setTimeKeys(true);
				indicator.setUseMinutes(true);
				indicator.setAutoRefreshInterval(30000); //30 Seconds
				indicator.setyAxisTitle(messages.get("averageTime"));
				indicator.setDescriptionTitle(messages.get("date"));
				indicator.setGroupTitle("ISS (" + messages.get("averageTime") + ")");
				singleArea.addIndicator(indicator);

				//DASHBOARDS
				DashBoard dashboard = new DashBoard("monitor", "ISS_DASH_01", "ISS (" + messages.get("byMinute") + ")", "hozizontal");
				// The comma-separated ids must match the IndicatorData ids created above for the
				// dashboard to find its indicators.
				dashboard.setIndicatorList("ISS.BY_MINUTE_EXECUTION,ISS.BY_MINUTE_AVERAGE");
				singleArea.addDashBoard(dashboard);

				dashboard = new DashBoard("monitor", "ISS_DASH_02", "ISS (" + messages.get("byHour") + ")", "hozizontal");
				dashboard.setIndicatorList("ISS.BY_HOUR_EXECUTION,ISS.BY_HOUR_AVERAGE");
				singleArea.addDashBoard(dashboard);

				// reinitialize the user's cached dashboard details
				DDMSession.getInstance(context.getSession()).initialize(context.getSession());

				context.addResultMessage("info", "Dashboard refreshed", "The dashboard \"" + dash.getId() + "\" has been refreshed and the user cached dashboard detalis reinitialized.", true);
			}
		}

		// Runs on every execute, whether or not the dashboard was rebuilt, so the form always
		// reflects the ISS's current settings.
		ISS iss = ISSManager.getISS(issID);

		// Int getters are boxed into Long because the form parameters are Long. The minimum
		// threshold is widened by a cast instead.
		newmaxActiveWorkers        = Long.valueOf(iss.getMaxActiveWorkers());
		newmaximumExecutionTime    = iss.getMaximumExecutionTime();
		newmaximumThreshold        = Long.valueOf(iss.getMaximumThreshold());
		newminimumExecutionTime    = iss.getMinimumExecutionTime();
		newminimumThreshold        = (long)iss.getMinimumThreshold();
	}

	@OnAJAX("iss")
	public ISS getISS() {
		// Returns null when no ISS has been selected in this session.
		if (this.issID != null) {
			return ISSManager.getISS(issID);
		} else {
			return null;
		}
	}

	public List<Option<String>> getISSList() {
		List<Option<String>> result=new ArrayList<Option<String>>();

		// Null keys are skipped. Each remaining id serves as both the option value and its label.
		for (String id : ISSManager.getManagedISSs().keySet()) {
			if (id!=null) {
				result.add(new Option(id, id));
			}
		}
		return result;
	}

	public String getIssID() {
		return issID;
	}

	/**
	 * Polled by the page via AJAX for live counters of the ISS currently selected in the session.
	 */
	@OnAJAX("getstats")
	public Map<String, Object> getStats() {

		ISS iss = ISSManager.getISS(issID);

		Map<String, Object> results = new HashMap<String, Object>();

		results.put("waitingProcessesCount", iss.getWaitingProcessesCount());
		results.put("maxActiveWorkers", iss.getMaxActiveWorkers());
		results.put("maximumExecutionTime", iss.getMaximumExecutionTime());
		results.put("maximumThreshold", iss.getMaximumThreshold());
		results.put("minimumExecutionTime", iss.getMinimumExecutionTime());
		results.put("minimumThreshold", iss.getMinimumThreshold());

		results.put("numberOfRequestsInSynchronousService", iss.getNumberOfRequestsInSynchronousService());

		// The mean is rounded to a whole number before being sent; for example, 12.6 becomes 13.
		results.put("meanExecutionTime", Math.round(iss.getExecutionTimeStats().getMeanExecutionTime()));

		return results;
	}

	@OnAJAXSubmit("issconfigs")
	public void saveConfig() throws ConfigurationException {
		// Nothing is applied if any issconfigs parameter failed its constraints, such as a missing
		// required value.
		if (!errors.hasErrors()) {
			ISS iss = ISSManager.getISS(issID);

			// Each Long is narrowed with intValue for the int setters, except the maximum
			// execution time, which is passed as is.
			iss.setAsynchronicityThreshold(newmaxActiveWorkers.intValue());
			iss.setMaximumExecutionTime(newmaximumExecutionTime);
			iss.setMaximumThreshold(newmaximumThreshold.intValue());
			iss.setMinimumExecutionTime(newminimumExecutionTime.intValue());
			iss.setMinimumThreshold(newminimumThreshold.intValue());

			// Without the checkbox, changes apply only to the running ISS; persistConfiguration is
			// called only when persistConfig is true.
			if (persistConfig) {
				iss.persistConfiguration(issID);
			}		
		}
	}

	/**
	 * Feeds an indicator from one TimeStatsSnapshot queue, rendering each snapshot as a grid row.
	 * keyDescDateFormat is the pattern used for the row's "id" column, such as "d MMM" or "HH:mm".
	 */
	private class QueueToJSONResponse implements IIndicatorDataProvider {

		private String keyDescDateFormat;

		private Queue<TimeStatsSnapshot> queue;

		public QueueToJSONResponse(Queue<TimeStatsSnapshot> queue, String keyDescDateFormat) {
			this.queue = queue;
			this.keyDescDateFormat = keyDescDateFormat;
		}

		@SuppressWarnings("unchecked")
		public IJSONResponse getData(IndicatorData indicator, IDIFContext context, Map<String, Object> parameters) throws Exception {
			JSONResponseGrid response = new JSONResponseGrid(context);

			// "key" and "desc" both derive from the snapshot's date. The indicator's minute flag
			// decides how ToDate treats that date.
			response.addCalculatedField("key",   new ToDate("date", indicator.isUseMinutes()));
			response.addCalculatedField("desc",  new ToDate("date", indicator.isUseMinutes()));
			response.addCalculatedField("id", new DateToStringCalc(keyDescDateFormat));
			// These "value" field names are the ones referenced by addSeries in execute.
			response.addCalculatedField("value", new ValueOf("numberOfRequests"));
			response.addCalculatedField("value2", new ValueOf("meanExecutionTime"));
			response.addCalculatedField("value3", new ValueOf("averageTime"));
			response.addCalculatedField("value4", new ValueOf("numberOfPendingRequests"));

			// The queue is copied into a new list on each call, so every request renders the
			// snapshots present at that moment.
			response.setRecords(new ArrayList<TimeStatsSnapshot>(queue), "date", "numberOfRequests,averageTime".split(","));

			return response;
		}

		/**
		 * Left empty because getData reads the queue afresh on every call.
		 */
		public void refreshData(IndicatorData indicator) throws Exception {}
	}
}
