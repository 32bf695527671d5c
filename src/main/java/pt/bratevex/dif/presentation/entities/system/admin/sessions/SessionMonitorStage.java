/*
 * Serves an admin page about user sessions. On execution it can first switch the flight recorder
 * on or off from the request parameter. It then refreshes a shared dashboard of sessions by
 * hardware and by software, and publishes the collector job ID, up-time, total session count and
 * recorder state as stage results. The "sessions" AJAX handler returns a grid of live sessions. On
 * a PUT request the same handler also adds a session to, or removes it from, flight recording. A
 * static counter, shared by every instance, decides when the dashboard data is rebuilt.
 */
package pt.bratevex.dif.presentation.entities.system.admin.sessions;

import com.google.inject.Inject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.dataminer.definition.Area;
import pt.bratevex.dif.dataminer.definition.ChartType;
import pt.bratevex.dif.dataminer.definition.DashboardManager;
import pt.bratevex.dif.dataminer.session.DDMSession;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.flightrecorder.FlightRecorder;
import pt.bratevex.dif.flightrecorder.FlightRecorderConfiguration;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.AbstractIndicator;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.IndicatorData;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.IndicatorDataProviderFromList;
import pt.bratevex.dif.servermanager.ServerManager;
import pt.bratevex.dif.servermanager.ServerManagerException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name="Session monitor", service="sessionmonitorservice")
@View(target="internal/admin/SessionMonitorStage.jsp")
@Callback
public class SessionMonitorStage {

	public static final String				SESSION_DASHBOARD_ID = "SessionDashboardID";
	public static final String				SESSION_DASHBOARD_AREA_ID = "SessionDashboardAreaID";
	public static final String				INDICATOR_SESSIONS_BY_HARDWARE_ID = "IndicatorSessionByHardwareID";
	public static final String				INDICATOR_SESSIONS_BY_SOFTWARE_ID = "IndicatorSessionBySoftwareID";
	/**
	 * Total session count seen at the last dashboard build, with -1 meaning not built yet; being
	 * static, one build serves every instance of the stage.
	 */
	private static long						lastDashCalcTotalSession = -1;

	@Context
	protected IDIFContext								context;

	@InjectMessages
	protected Map<String, String>						messages;

	@Inject
	protected ISessionManager							sessionManager;

	/**
	 * Only the exact value "ON" enables recording; any other non-null value, such as "OFF" or
	 * "on", suspends it, and a missing parameter leaves the state unchanged.
	 */
	@Parameter
	protected String									flightRecorder;
	
	@Execute
	protected void execute() throws IdentityManagerException, ConfigurationException, ServerManagerException {
		
		// The collector is looked up twice so that the job ID result is null rather than failing
		// when no collector is configured.
		context.addStageResult("jobID", sessionManager.getSessionGarbageCollector()==null?null:sessionManager.getSessionGarbageCollector().getJobID());

		if (flightRecorder != null) {
			boolean newState = "ON".equals(flightRecorder);
			// The configuration flag is set as well as starting or suspending, because
			// isFlightRecorderActive needs both the flag on and the recorder not suspended.
			FlightRecorderConfiguration.getInstance().setActive(newState);

			if (newState) {
				FlightRecorder.startup();
			} else {
				FlightRecorder.suspend();
			}
		}

		initializeDashboard();
		context.addStageResult("upTime", ServerManager.getInstance().getServerNode().getUpTime());
		// The pattern groups digits in threes using the default locale's separator, e.g. 1234567
		// becomes "1,234,567" in an English locale, and zero shows as "0".
		context.addStageResult("totalSessions", new DecimalFormat("#,###,###,##0").format(sessionManager.getTotalSessionSinceStartup()));
		context.addStageResult("flightRecorderState", isFlightRecorderActive()? messages.get("active") : messages.get("inactive"));
	}
	
	@SuppressWarnings("unchecked")
	@OnAJAX("sessions")
	public IJSONResponse getSessions() throws DataSetException {
		
		// The grid rows are the manager's current sessions, keyed by "sessionID", which is the ID
		// a PUT request refers to.
		JSONResponseDataSetGrid<IDIFSession> response = new JSONResponseDataSetGrid<IDIFSession>(
			new ListDataSet<IDIFSession>(IDIFSession.class, "sessionID", sessionManager.getSessions())
		);
		
		response.setFields("sessionID", "language", "firstAccessTime", "lastAccessTime", "numberOfRequests");
		// One calculator, built from the viewer's own session and the messages, is registered
		// under every calculated column name below.
		SessionDetailsCalc calc = new SessionDetailsCalc(context.getSession(), messages);
		response.addCalculatedField("currentSession", calc);
		response.addCalculatedField("userID", calc);
		response.addCalculatedField("userName", calc);
		response.addCalculatedField("hardware", calc);
		response.addCalculatedField("address", calc);
		response.addCalculatedField("software", calc);
		response.addCalculatedField("firstAccessTime", calc);
		response.addCalculatedField("lastAccessTime", calc);
		response.addCalculatedField("sessionActiveDuration", calc);
		response.addCalculatedField("monitorActive", calc);
		response.addCalculatedField("actions", calc);
		
		// A PUT needs a non-blank "id" and "monitorActive" and an existing session, otherwise a
		// failure response with no data is returned.
		if (context.getRequest().getRestAction() == RESTAction.PUT) {
			Map<String, String>	params = response.getBeanAttributesFromJSONRequestBody(context);
			String sessionID = params.get("id");
			String monitorActive = params.get("monitorActive");
			
			if (StringUtils.isNotBlank(sessionID) && StringUtils.isNotBlank(monitorActive)) {
				if (sessionManager.getSession(sessionID) != null) {
					// "true" in any letter case starts recording the session, and any other
					// non-blank value stops it.
					if ("true".equalsIgnoreCase(monitorActive)) {
						FlightRecorder.addSessionToRecord(sessionID);
					} else {
						FlightRecorder.removeSessionToRecord(sessionID);
					}
					// The success response carries the session's record re-read by its ID, so the
					// client sees the updated row.
					response.setActionResponse(new RESTfullResponse(true, response.getRESTfulExecutor().getRecordFromQuery(sessionID)));
				} else {
					response.setActionResponse(new RESTfullResponse(false, null));
				}
			} else {
				response.setActionResponse(new RESTfullResponse(false, null));
			}
		}

		// Newest activity comes first unless the client asks for another order.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "lastAccessTime"));
		
		return response;
	}
	
	/**
	 * Rebuilds the dashboard data when sessions have grown, then initializes the current session's
	 * dashboards on every call.
	 */
	private void initializeDashboard() throws IdentityManagerException, ConfigurationException {
		// Rebuild the dashboard only on first use or when new sessions were created since the last calculation
		if (lastDashCalcTotalSession==-1 || lastDashCalcTotalSession < sessionManager.getTotalSessionSinceStartup()) {
			DashboardManager	dash = DashboardManager.getInstance(SESSION_DASHBOARD_ID);
			
			Area singleArea = new Area(SESSION_DASHBOARD_AREA_ID, "");
			dash.addArea(singleArea);
	
			List<GenericBeanAttributes> sessionsByHardware = new ArrayList<GenericBeanAttributes>();
			// Each hardware label becomes one bean using the label for id, key and desc and its
			// session count as "value", which the pie series reads.
			for (Map.Entry<String, Long> entry : sessionManager.getSessionsByHardware().entrySet()) {
				GenericBeanAttributes entryBean = new GenericBeanAttributes();
				entryBean.setAttribute("id", entry.getKey());
				entryBean.setAttribute("key", entry.getKey());
				entryBean.setAttribute("desc", entry.getKey());
				entryBean.setAttribute("value", entry.getValue());
				sessionsByHardware.add(entryBean);
			}
			
			AbstractIndicator indicator = new IndicatorData(INDICATOR_SESSIONS_BY_HARDWARE_ID, null, new IndicatorDataProviderFromList(sessionsByHardware));
			indicator.addSeries(ChartType.PIE, messages.get("sessions"), messages.get("sessions"), "value");
			indicator.setyAxisTitle(messages.get("sessions"));
			indicator.setLegend(true);
			singleArea.addIndicator(indicator);
			
			List<GenericBeanAttributes> sessionsBySoftware = new ArrayList<GenericBeanAttributes>();
			// Same bean shape as the hardware list, built from the per-software counts.
			for (Map.Entry<String, Long> entry : sessionManager.getSessionsBySoftware().entrySet()) {
				GenericBeanAttributes entryBean = new GenericBeanAttributes();
				entryBean.setAttribute("id", entry.getKey());
				entryBean.setAttribute("key", entry.getKey());
				entryBean.setAttribute("desc", entry.getKey());
				entryBean.setAttribute("value", entry.getValue());
				sessionsBySoftware.add(entryBean);
			}
			
			indicator = new IndicatorData(INDICATOR_SESSIONS_BY_SOFTWARE_ID, null, new IndicatorDataProviderFromList(sessionsBySoftware));
			indicator.addSeries(ChartType.PIE, messages.get("sessions"), messages.get("sessions"), "value");
			indicator.setyAxisTitle(messages.get("sessions"));
			indicator.setLegend(true);
			singleArea.addIndicator(indicator);
			
			// Recorded only after both indicators are attached, so if anything earlier throws, the
			// old count stays and the next call tries again.
			lastDashCalcTotalSession = sessionManager.getTotalSessionSinceStartup();
		}

		// Each session's dashboards are initialized, after both indicators are attached to the area.
		DDMSession.getInstance(context.getSession()).initialize(context.getSession());
	}

	/**
	 * Reports active only when the configuration flag is on and the recorder is not suspended.
	 */
	public boolean isFlightRecorderActive() {
		return FlightRecorderConfiguration.getInstance().getActive() && !FlightRecorder.isSuspended();
	}

}
