/*
 * Builds and serves an administration page that charts application performance and lists problem
 * SQL. A single shared DashboardManager, registered under DIFPERFORMANCE_DASHBOARD_MANAGER_ID,
 * holds one area of nine indicators: RAM, executions and average time, each by day, hour and
 * minute. Each indicator gets a QueueToJSONResponse provider, which merges the performance
 * logger's TimeStats queue with per-datasource connection stat queues into chart rows. execute
 * decides whether that dashboard must be rebuilt, and getDashboard does the building. The AJAX
 * handlers read the SQL logger and the performance logger directly to fill the error, slow SQL and
 * top services grids.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.hibernate.jdbc.util.BasicFormatterImpl;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dataminer.definition.Area;
import pt.bratevex.dif.dataminer.definition.ChartType;
import pt.bratevex.dif.dataminer.definition.DashBoard;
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
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.managers.impl.model.IAccessLogService;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.flightrecorder.SQLExecutionLog;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.UnsupportedDataSetFeature;
import pt.bratevex.dif.model.jdbc.ConnectionTimeStats;
import pt.bratevex.dif.model.jdbc.DataSourceConnectionsStats;
import pt.bratevex.dif.model.jdbc.DatabaseConnectionSQLLogger;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.logging.calcfields.DateToStringCalc;
import pt.bratevex.dif.presentation.entities.system.admin.logging.calcfields.StageDescription;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IJSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ToDate;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.AbstractIndicator;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.IIndicatorDataProvider;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.IndicatorData;
import pt.bratevex.dif.utils.logging.performance.IPerformanceLogger;
import pt.bratevex.dif.utils.logging.performance.StageRequestEntry;
import pt.bratevex.dif.utils.logging.performance.TimeStats;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Performance Tracker", service = "performancetrackerservice")
@View(target = "internal/admin/PerformanceTrackerMonitorStage.jsp")
@Callback
public class PerformanceTrackerMonitorStage {

	/**
	 * Grid calculated field that shows the SQL of a record pretty-printed by Hibernate's
	 * BasicFormatterImpl, while sorting still uses the raw "sql" column.
	 */
	private class FormatSQLCalc extends AbstractCalcField {

		/* (non-Javadoc)
		 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField#getOrderByField()
		 */
		@Override
		public String getOrderByField() {

			return "sql";
		}

		@Override
		public String getValue(Object record,
							   String calcFieldID) {

			// Records must be SQLExecutionLog instances; in this class it is only registered on
			// the SQL errors grid, whose data set holds that type.
			SQLExecutionLog sql = (SQLExecutionLog) record;

			return new BasicFormatterImpl().format(sql.getSql());
		}
	}
	/**
	 * Chart data provider for one indicator: each getData call turns the queued time stats, plus
	 * any matching datasource connection stats, into one grid row per stage stat entry.
	 */
	private class QueueToJSONResponse implements IIndicatorDataProvider {

		/**
		 * Keys are datasource names already passed through stripFieldValue, so getData must strip
		 * a name before looking it up here.
		 */
		private final Map<String, Queue<ConnectionTimeStats>> dbConnectionsQueue;

		/**
		 * Held exactly as given, unstripped, and read back through getDbInstances when execute
		 * checks whether the datasource count has changed.
		 */
		private final Set<String>							  dbInstances;

		/**
		 * Date pattern used to format the row "id", such as "d MMM" for daily charts or "HH:mm"
		 * for hourly and minute charts.
		 */
		private final String								  keyDescDateFormat;

		/**
		 * Current stage executions queue that needs to be processed to convert to JSONResponse
		 */
		private final Queue<TimeStats>						  stageExecutionsQueue;

		/**
		 * A null connection map becomes an empty map, so RAM indicators built with null get rows
		 * without connection columns. The queues themselves are held by reference, so every
		 * getData call walks whatever they contain at that moment.
		 */
		public QueueToJSONResponse(Queue<TimeStats> queue, Set<String> dbInstances, Map<String, Queue<ConnectionTimeStats>> dbConnectionsQueue, String keyDescDateFormat) {

			this.stageExecutionsQueue = queue;
			this.dbInstances = dbInstances;
			this.dbConnectionsQueue = new HashMap<>();

			if( dbConnectionsQueue != null ) {
				for( Map.Entry<String, Queue<ConnectionTimeStats>> entry : dbConnectionsQueue.entrySet() ) {
					// Keys are stripped on copy, for example "db-main.prod" becomes "dbmainprod".
					// Two names that strip to the same text share one entry, and the later one
					// overwrites the earlier.
					this.dbConnectionsQueue.put(PerformanceTrackerMonitorStage.stripFieldValue(entry.getKey()), entry.getValue());
				}
			}

			this.keyDescDateFormat = keyDescDateFormat;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.IIndicatorDataProvider#getData(pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.IndicatorData,
		 * pt.bratevex.dif.controller.interfaces.IDIFContext, java.util.Map)
		 */
		@Override
		public IJSONResponse getData(IndicatorData indicator, IDIFContext context, Map<String, Object> parameters) throws Exception {

			JSONResponseGrid response = new JSONResponseGrid(context);

			// Both "key" and "desc" come from the row's "date"; the indicator's useMinutes flag
			// decides whether ToDate keeps the minutes.
			response.addCalculatedField("key", new ToDate("date", indicator.isUseMinutes()));
			response.addCalculatedField("desc", new ToDate("date", indicator.isUseMinutes()));
			response.addCalculatedField("id", new DateToStringCalc(this.keyDescDateFormat));

			List<GenericBeanAttributes> list = new ArrayList<>();
			// An empty stage queue skips the whole loop and yields a response with no records and
			// only the three base value fields.
			boolean done = this.stageExecutionsQueue.isEmpty();
			// The connection map is always non-null after the constructor, so this flag depends on
			// dbInstances being non-empty. With an empty map it can still be true, but then no
			// iterators exist and rows get no connection attributes.
			boolean hasDBInstances = this.dbConnectionsQueue != null && !this.dbInstances.isEmpty();

			// Collects the extra column names for setRecordsFromBeans, three per connection map
			// key.
			String dataBaseFields = "";

			if( !done ) {

				Iterator<TimeStats> stageDataIterator = this.stageExecutionsQueue.iterator();
				Map<String, Iterator<ConnectionTimeStats>> databaseIterators = new HashMap<String, Iterator<ConnectionTimeStats>>();

				if( hasDBInstances ) {
					for( Map.Entry<String, Queue<ConnectionTimeStats>> entry : this.dbConnectionsQueue.entrySet() ) {

						// Names are lower-cased to match the prefix set on each row. For key
						// "dbmain" this appends ",dbmain_value4,dbmain_value5,dbmain_value6".
						dataBaseFields += "," + entry.getKey().toLowerCase() + "_value4";
						dataBaseFields += "," + entry.getKey().toLowerCase() + "_value5";
						dataBaseFields += "," + entry.getKey().toLowerCase() + "_value6";
						// One iterator per datasource, each advanced in step with the stage
						// iterator below.
						databaseIterators.put(entry.getKey(), entry.getValue().iterator());
					}
				}

				// Runs at least once because the queue was found non-empty. done is re-evaluated
				// only after each row is added, so next() is never called past the end.
				while( !done ) {

					GenericBeanAttributes item = new GenericBeanAttributes();
					TimeStats stageStats = stageDataIterator.next();

					// Column meaning: "value" holds request count, "value2" average time and
					// "value3" RAM used; the indicators select these by name.
					item.setAttribute("date", stageStats.getDate());
					item.setAttribute("value", stageStats.getNumberOfRequests());
					item.setAttribute("value2", stageStats.getAverageTime());
					item.setAttribute("value3", stageStats.getRamUsed());

					if( hasDBInstances ) {

						// Walks the configured instances rather than the map keys, so an instance
						// with no queue in the map simply gets no connection columns.
						for( String instance : this.dbInstances ) {

							// Iterators are looked up by the stripped name, as the map keys are
							// held. When no iterator is found, or one runs out before the stage
							// queue does, the row simply lacks that datasource's attributes.
							String instanceKey = PerformanceTrackerMonitorStage.stripFieldValue(instance);
							// Stripping first and then lower-casing gives the same prefix as the
							// series field names built in getDashboard, because stripping removes
							// only punctuation.
							String fieldPrefix = instanceKey.toLowerCase();

							if( databaseIterators.get(instanceKey) != null && databaseIterators.get(instanceKey).hasNext() ) {

								// Pairing is by position, not by date: the n-th stage stat row
								// gets the n-th connection stat of each datasource.
								ConnectionTimeStats databaseStats = databaseIterators.get(instanceKey).next();
								// Suffixes: value4 holds opened connections, value5 connection
								// busy time and value6 pending connections.
								item.setAttribute(fieldPrefix + "_value4", databaseStats.getOpenedConnections());
								item.setAttribute(fieldPrefix + "_value5", databaseStats.getConnectionsBusyTime());
								item.setAttribute(fieldPrefix + "_value6", databaseStats.getPendingConnections());
							}
						}
					}
					list.add(item);
					done = !stageDataIterator.hasNext();
				}
			}

			// "date" is the record key. With no datasources the field list is value, value2 and
			// value3. One datasource "dbmain" adds dbmain_value4, dbmain_value5 and dbmain_value6,
			// for six fields.
			response.setRecordsFromBeans(list, "date", ("value,value2,value3" + dataBaseFields).split(","));
			return response;
		}

		/**
		 * @return the dbInstances
		 */
		public Set<String> getDbInstances() {

			// Used by execute to compare the datasource count of the cached dashboard with the
			// current one.
			return this.dbInstances;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.IIndicatorDataProvider#refreshData(pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.IndicatorData)
		 */
		@Override
		public void refreshData(IndicatorData indicator) throws Exception {
		}
	}

	/**
	 * Grid calculated field that renders the Date attribute named by fieldName as a timestamp
	 * string. Sorting goes by the "date" field whatever fieldName is.
	 */
	private class SQLLogDateToJSFormat extends AbstractCalcField {

		private final String fieldName;

		public SQLLogDateToJSFormat(String fieldName) {

			super();
			this.fieldName = fieldName;
		}

		/* (non-Javadoc)
		 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField#getOrderByField()
		 */
		@Override
		public String getOrderByField() {

			return "date";
		}

		@Override
		public String getValue(Object record,
							   String calcFieldID) {

			SQLExecutionLog log = (SQLExecutionLog) record;

			// The named attribute is read from the log and cast to Date before it is formatted.
			return DateUtils.dateToTimestampString((Date) log.getAttribute(this.fieldName));
		}
	}

	/**
	 * Id of the single area, and the prefix of every indicator id built in getDashboard.
	 */
	public static final String			   AREA_DIF							   = "DIF";

	/**
	 * Composes to "DIF.BY_MINUTE_AVERAGE", the same id the minute average indicator is registered
	 * under, so the minute dashboard list can find it.
	 */
	public static final String			   BY_MINUTE_AVERAGE				   = AREA_DIF + ".BY_MINUTE_AVERAGE";

	public static final String			   BY_MINUTE_EXECUTION				   = AREA_DIF + ".BY_MINUTE_EXECUTION";

	public static final String			   BY_MINUTE_RAM					   = AREA_DIF + ".BY_MINUTE_RAM";

	/**
	 * Name of the shared DashboardManager that getDashboard fills and execute inspects.
	 */
	public static final String			   DIFPERFORMANCE_DASHBOARD_MANAGER_ID = "DIFPerformanceDashBoardManager";

	/**
	 * Builds a comma separated list of the given field name prefixed by each lower cased instance name
	 * 
	 * @param instances
	 * @param fieldName
	 * @return
	 */
	private static String databaseConnectionFieldForAllInstances(Set<String> instances,
																 String fieldName) {

		// For instances {"DB-Main"} and field "value4" this yields "dbmain_value4". The order
		// follows the set's iteration order, which matches the loops that add the per-instance
		// series.
		List<String> results = new ArrayList<>();

		for( String instance : instances ) {
			results.add(stripFieldValue(instance.toLowerCase()) + "_" + fieldName);
		}

		return CollectionUtils.listToCommaSeparatedString(results);
	}

	/**
	 * Organizes all DIF performance logs monitors and their respective dashboards on their groups
	 * 
	 * @param forceRebuild
	 * 				Indicates if to always re-build the dashboard, or leave it like it is if it already exists
	 * @param context 
	 * 
	 * @return
	 * @throws ConfigurationException 
	 * @throws IdentityManagerException 
	 * 
	 */
	public static DashboardManager getDashboard(boolean forceRebuild, IDIFContext context) throws IdentityManagerException, ConfigurationException {

		// Loads messages for the context language and adds no "refreshed" result message.
		return PerformanceTrackerMonitorStage.getDashboard(forceRebuild, null, context, false);
	}

	/**
	 * Gets the dashboard and sets all data into it, renewing it as needed
	 * 
	 * @param forceRebuild
	 * 				Indicates if to always re-build the dashboard, or leave it like it is if it already exists
	 * @param messages
	 * 				List of messages to be used to build the dashboard. When null, the stage messages are loaded for the
	 * 				context language.
	 * @param context 
	 * @param reportIfRefreshed 
	 * 
	 * @return
	 * @throws ConfigurationException 
	 * @throws IdentityManagerException 
	 * 
	 */
	private static DashboardManager getDashboard(boolean forceRebuild, Map<String, String> messages, IDIFContext context, boolean reportIfRefreshed) throws IdentityManagerException, ConfigurationException {

		// A manager that exists but has no areas counts as missing and is rebuilt.
		boolean dashBoardsExists = DashboardManager.exists(DIFPERFORMANCE_DASHBOARD_MANAGER_ID) && !DashboardManager.getInstance(DIFPERFORMANCE_DASHBOARD_MANAGER_ID).getAreas().isEmpty();

		if( forceRebuild || !dashBoardsExists ) {

			// Maximum heap in megabytes (1048576 = 1024 × 1024); a 2147483648 byte heap gives
			// 2048. It caps the RAM charts' y-axis.
			Long maxRAM = Runtime.getRuntime().maxMemory() / 1048576;
			// The current datasource names; they decide which connection series and columns each
			// indicator gets.
			Set<String> dbInstances = DataSourceConnectionsStats.getInstances().keySet();

			if( messages == null ) {

				IMessageManager messageManager = DIFIoCRegistry.getRegistry().getImplementation(IMessageManager.class);
				IDEMManager demManager = DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);

				// Messages belong to this stage's DEM definition, looked up by class simple name,
				// in the caller's language.
				messages = messageManager.getMessages(demManager.getStage(PerformanceTrackerMonitorStage.class.getSimpleName()), context.getLanguage());
			}

			IPerformanceLogger performanceLogger = DIFIoCRegistry.getRegistry().getImplementation(IPerformanceLogger.class);
			// The same manager instance returned at the end, so indicators added here are what
			// callers get back.
			DashboardManager dash = DashboardManager.getInstance(DIFPERFORMANCE_DASHBOARD_MANAGER_ID);
			Area singleArea = new Area(AREA_DIF, messages.get("performance"));
			AbstractIndicator indicator;

			dash.addArea(singleArea);

			// Day RAM ----------------------------------

			indicator = new IndicatorData(AREA_DIF + ".BY_DAY_RAM", messages.get("dayRAMChart"), new PerformanceTrackerMonitorStage().new QueueToJSONResponse(performanceLogger.getStatsByDay(), dbInstances,
				null, "d MMM"));
			indicator.setDescription(messages.get(""));
			indicator.addSeries(ChartType.AREA, messages.get("ram"), messages.get("ram"), "value3");
			indicator.setyAxisTitle(messages.get("ram") + " (Mb)");
			indicator.setDescriptionTitle(messages.get("date"));
			// 10 × 60 × 60 × 1000 = 36,000,000 ms, that is a refresh every 10 hours for daily and
			// hourly charts.
			indicator.setAutoRefreshInterval(10 * 60 * 60 * 1000);
			indicator.setGroupTitle(messages.get("performance") + " (" + messages.get("ram") + ")");
			indicator.setMaxValue(maxRAM);
			singleArea.addIndicator(indicator);

			// Hour RAM ---------------------------------

			indicator = new IndicatorData(AREA_DIF + ".BY_HOUR_RAM", messages.get("hourRAMChart"), new PerformanceTrackerMonitorStage().new QueueToJSONResponse(performanceLogger.getStatsByHour(), dbInstances,
				null, "HH:mm"));
			indicator.setDescription(messages.get(""));
			indicator.addSeries(ChartType.AREA, messages.get("ram"), messages.get("ram"), "value3");
			indicator.setyAxisTitle(messages.get("ram") + " (Mb)");
			indicator.setDescriptionTitle(messages.get("date"));
			// Hourly and minute charts use time keys with minutes. The daily charts leave these
			// flags unset, so their ToDate fields keep no minutes.
			indicator.setTimeKeys(true);
			indicator.setUseMinutes(true);
			indicator.setAutoRefreshInterval(10 * 60 * 60 * 1000);
			indicator.setGroupTitle(messages.get("performance") + " (" + messages.get("ram") + ")");
			indicator.setMaxValue(maxRAM);
			singleArea.addIndicator(indicator);

			// Minute RAM ---------------------------------

			indicator = new IndicatorData(AREA_DIF + ".BY_MINUTE_RAM", messages.get("minuteRAMChart"), new PerformanceTrackerMonitorStage().new QueueToJSONResponse(performanceLogger.getStatsByMinute(),
				dbInstances, null, "HH:mm"));
			indicator.setDescription(messages.get(""));
			indicator.addSeries(ChartType.AREA, messages.get("ram"), messages.get("ram"), "value3");
			indicator.setyAxisTitle(messages.get("ram") + " (Mb)");
			indicator.setDescriptionTitle(messages.get("date"));
			indicator.setTimeKeys(true);
			indicator.setUseMinutes(true);
			// 1 × 60 × 1000 + 30 × 1000 = 90,000 ms, so minute charts refresh every 90 seconds.
			indicator.setAutoRefreshInterval(1 * 60 * 1000 + 30 * 1000);
			indicator.setGroupTitle(messages.get("performance") + " (" + messages.get("ram") + ")");
			// Minute charts hide point markers, as they carry many closely spaced points.
			indicator.setHideMarkers(true);
			indicator.setMaxValue(maxRAM);
			singleArea.addIndicator(indicator);

			// Day Stats ---------------------------------

			indicator = new IndicatorData(AREA_DIF + ".BY_DAY_EXECUTION", messages.get("dayExecutionChart"), new PerformanceTrackerMonitorStage().new QueueToJSONResponse(performanceLogger.getStatsByDay(),
				dbInstances, DataSourceConnectionsStats.getInstancesStatsByDay(), "d MMM"));
			indicator.setDescription(messages.get(""));
			indicator.addSeries(ChartType.AREA, messages.get("executions"), messages.get("executions"), "value");

			for( String instance : dbInstances ) {
				// One line per datasource on its opened-connections column; the field name is
				// built as in getData so the series finds the row attribute.
				indicator.addSeries(ChartType.LINE, messages.get("dbConnections") + " (" + instance + ")", messages.get("dbConnections") + " (" + instance + ")",
					stripFieldValue(instance.toLowerCase()) + "_value4");
			}

			indicator.setyAxisTitle(messages.get("executions"));
			indicator.setDescriptionTitle(messages.get("date"));
			indicator.setAutoRefreshInterval(10 * 60 * 60 * 1000);
			indicator.setGroupTitle(messages.get("performance") + " (" + messages.get("executions") + ")");
			// Puts every datasource's value4 column on a secondary y-axis, kept apart from the
			// execution counts.
			indicator.addSecondaryYAxis(messages.get("dbConnections"), databaseConnectionFieldForAllInstances(dbInstances, "value4"));
			singleArea.addIndicator(indicator);

			// Hour Stats --------------------------------

			indicator = new IndicatorData(AREA_DIF + ".BY_HOUR_EXECUTION", messages.get("hourExecutionChart"), new PerformanceTrackerMonitorStage().new QueueToJSONResponse(performanceLogger.getStatsByHour(),
				dbInstances, DataSourceConnectionsStats.getInstancesStatsByHour(), "HH:mm"));
			indicator.setDescription(messages.get(""));
			indicator.addSeries(ChartType.AREA, messages.get("executions"), messages.get("executions"), "value");

			for( String instance : dbInstances ) {
				indicator.addSeries(ChartType.LINE, messages.get("dbConnections") + " (" + instance + ")", messages.get("dbConnections") + " (" + instance + ")",
					stripFieldValue(instance.toLowerCase()) + "_value4");
			}

			indicator.setyAxisTitle(messages.get("executions"));
			indicator.setDescriptionTitle(messages.get("date"));
			indicator.setTimeKeys(true);
			indicator.setUseMinutes(true);
			indicator.setAutoRefreshInterval(10 * 60 * 60 * 1000);
			indicator.setGroupTitle(messages.get("performance") + " (" + messages.get("executions") + ")");
			indicator.addSecondaryYAxis(messages.get("dbConnections"), databaseConnectionFieldForAllInstances(dbInstances, "value4"));
			singleArea.addIndicator(indicator);

			// Minute Stats --------------------------------

			indicator = new IndicatorData(AREA_DIF + ".BY_MINUTE_EXECUTION", messages.get("minuteExecutionChart"), new PerformanceTrackerMonitorStage().new QueueToJSONResponse(
				performanceLogger.getStatsByMinute(), dbInstances, DataSourceConnectionsStats.getInstancesStatsByMinute(), "HH:mm"));
			indicator.setDescription(messages.get(""));
			indicator.addSeries(ChartType.AREA, messages.get("executions"), messages.get("executions"), "value");

			for( String instance : dbInstances ) {
				indicator.addSeries(ChartType.LINE, messages.get("dbConnections") + " (" + instance + ")", messages.get("dbConnections") + " (" + instance + ")",
					stripFieldValue(instance.toLowerCase()) + "_value4");
			}

			indicator.setyAxisTitle(messages.get("executions"));
			indicator.setDescriptionTitle(messages.get("date"));
			indicator.setTimeKeys(true);
			indicator.setUseMinutes(true);
			indicator.setAutoRefreshInterval(1 * 60 * 1000 + 30 * 1000);
			indicator.setGroupTitle(messages.get("performance") + " (" + messages.get("executions") + ")");
			indicator.setHideMarkers(true);
			indicator.addSecondaryYAxis(messages.get("dbConnections"), databaseConnectionFieldForAllInstances(dbInstances, "value4"));
			singleArea.addIndicator(indicator);

			// Day Average --------------------------------

			indicator = new IndicatorData(AREA_DIF + ".BY_DAY_AVERAGE", messages.get("dayAverageTimeChart"), new PerformanceTrackerMonitorStage().new QueueToJSONResponse(
				performanceLogger.getStatsByDay(), dbInstances, DataSourceConnectionsStats.getInstancesStatsByDay(), "d MMM"));
			indicator.setDescription(messages.get(""));
			// Average charts plot value2 plus, per datasource, the value5 connection busy time on
			// the secondary axis.
			indicator.addSeries(ChartType.AREA, messages.get("averageExecution"), messages.get("averageExecution"), "value2");

			for( String instance : dbInstances ) {
				indicator.addSeries(ChartType.LINE, messages.get("averageConnectionTime") + " (" + instance + ")", messages.get("averageConnectionTime") + " (" + instance + ")",
					stripFieldValue(instance.toLowerCase()) + "_value5");
			}

			indicator.setAutoRefreshInterval(10 * 60 * 60 * 1000);
			indicator.setyAxisTitle(messages.get("averageTime"));
			indicator.setDescriptionTitle(messages.get("date"));
			indicator.setGroupTitle(messages.get("performance") + " (" + messages.get("averageTime") + ")");
			indicator.addSecondaryYAxis(messages.get("dbConnections"), databaseConnectionFieldForAllInstances(dbInstances, "value5"));
			singleArea.addIndicator(indicator);

			// Hour Average --------------------------------

			indicator = new IndicatorData(AREA_DIF + ".BY_HOUR_AVERAGE", messages.get("hourAverageTimeChart"), new PerformanceTrackerMonitorStage().new QueueToJSONResponse(performanceLogger.getStatsByHour(),
				dbInstances, DataSourceConnectionsStats.getInstancesStatsByHour(), "HH:mm"));
			indicator.setDescription(messages.get(""));
			indicator.addSeries(ChartType.AREA, messages.get("averageExecution"), messages.get("averageExecution"), "value2");

			for( String instance : dbInstances ) {
				indicator.addSeries(ChartType.LINE, messages.get("averageConnectionTime") + " (" + instance + ")", messages.get("averageConnectionTime") + " (" + instance + ")",
					stripFieldValue(instance.toLowerCase()) + "_value5");
			}

			indicator.setTimeKeys(true);
			indicator.setUseMinutes(true);
			indicator.setAutoRefreshInterval(10 * 60 * 60 * 1000);
			indicator.setyAxisTitle(messages.get("averageTime"));
			indicator.setDescriptionTitle(messages.get("date"));
			indicator.setGroupTitle(messages.get("performance") + " (" + messages.get("averageTime") + ")");
			indicator.addSecondaryYAxis(messages.get("dbConnections"), databaseConnectionFieldForAllInstances(dbInstances, "value5"));
			singleArea.addIndicator(indicator);

			// Minute Average --------------------------------

			indicator = new IndicatorData(AREA_DIF + ".BY_MINUTE_AVERAGE", messages.get("minuteAverageTimeChart"), new PerformanceTrackerMonitorStage().new QueueToJSONResponse(
				performanceLogger.getStatsByMinute(), dbInstances, DataSourceConnectionsStats.getInstancesStatsByMinute(), "HH:mm"));
			indicator.setDescription(messages.get(""));
			indicator.addSeries(ChartType.AREA, messages.get("averageExecution"), messages.get("averageExecution"), "value2");

			for( String instance : dbInstances ) {
				indicator.addSeries(ChartType.LINE, messages.get("averageConnectionTime") + " (" + instance + ")", messages.get("averageConnectionTime") + " (" + instance + ")",
					stripFieldValue(instance.toLowerCase()) + "_value5");
			}

			indicator.setTimeKeys(true);
			indicator.setUseMinutes(true);
			indicator.setAutoRefreshInterval(1 * 60 * 1000 + 30 * 1000);
			indicator.setyAxisTitle(messages.get("averageTime"));
			indicator.setDescriptionTitle(messages.get("date"));
			indicator.setGroupTitle(messages.get("performance") + " (" + messages.get("averageTime") + ")");
			indicator.setHideMarkers(true);
			indicator.addSecondaryYAxis(messages.get("dbConnections"), databaseConnectionFieldForAllInstances(dbInstances, "value5"));
			singleArea.addIndicator(indicator);

			// Only the minute and hour execution and average indicators are grouped into
			// dashboards; the daily and RAM indicators are not listed in either.
			DashBoard dashboard = new DashBoard("monitor", "DIF_DASH_01", messages.get("performance") + " (" + messages.get("byMinute") + ")", "hozizontal");
			dashboard.setIndicatorList(BY_MINUTE_EXECUTION + "," + BY_MINUTE_AVERAGE);
			singleArea.addDashBoard(dashboard);

			dashboard = new DashBoard("monitor", "DIF_DASH_02", messages.get("performance") + " (" + messages.get("byHour") + ")", "hozizontal");
			dashboard.setIndicatorList(AREA_DIF + ".BY_HOUR_EXECUTION," + AREA_DIF + ".BY_HOUR_AVERAGE");
			singleArea.addDashBoard(dashboard);

			// Reinitializes the user's dashboard session so cached dashboard details reflect the
			// rebuilt manager.
			DDMSession.getInstance(context.getSession()).initialize(context.getSession());
			
			// Only execute passes true, so only a page request reports the rebuild to the user.
			if (reportIfRefreshed) {
				context.addResultMessage("info", "Dashboard refreshed", "The dashboard \"" + dash.getId() + "\" has been refreshed and the user cached dashboard detalis reinitialized.", true);
			}
		}

		// Returned whether or not a rebuild happened.
		return DashboardManager.getInstance(DIFPERFORMANCE_DASHBOARD_MANAGER_ID);
	}

	/**
	 * Strips all non supported characters from field values.
	 * 
	 * @param value
	 * @return
	 */
	public static String stripFieldValue(String value) {

		if( value != null ) {
			// Removes each of - + . ^ : and , so names can be used inside field ids; "db-main:1"
			// becomes "dbmain1". Null passes through unchanged.
			value = value.replaceAll("[-+.^:,]", "");
		}

		return value;
	}

	@Inject
	protected IAccessLogService accessLogService;

	@Context
	protected IDIFContext		context;

	@Parameter(linkToForm = "filterlog")
	protected String			filterErrorText;

	@Parameter(linkToForm = "filterSQLError")
	protected String			filterSQLErrorText;

	@Parameter(linkToForm = "filterSlowSQL")
	protected String			filterSlowSQLText;

	@InjectMessages
	protected Map<String, String> messages;

	/**
	 * When true, forces getDashboard to rebuild even if the dashboard exists.
	 */
	@Parameter(defaultValue = "false")
	protected Boolean			refresh;

	/**
	 * Publishes the heap limit for the view, then rebuilds the dashboard if asked to or if the
	 * datasource count changed since it was built.
	 */
	@Execute
	protected void execute() throws IdentityManagerException, ConfigurationException {

		// Same megabyte conversion as in getDashboard, exposed to the view as "maxRAM".
		Long maxRAM = Runtime.getRuntime().maxMemory() / 1048576;
		this.context.addStageResult("maxRAM", maxRAM);
		Set<String> dbInstances = DataSourceConnectionsStats.getInstances().keySet();
		boolean dashBoardsExists = DashboardManager.exists(DIFPERFORMANCE_DASHBOARD_MANAGER_ID) && !DashboardManager.getInstance(DIFPERFORMANCE_DASHBOARD_MANAGER_ID).getAreas().isEmpty();
		boolean dbInstancesChanged = false;

		/*
		 * If the number of dbInstances (datasources) has changed, we need to recreate the dashboard
		 */
		if( dashBoardsExists ) {

			// The daily execution indicator is checked because it is built with the datasource
			// set.
			IndicatorData existingIndicator = ((IndicatorData) DashboardManager.getInstance(DIFPERFORMANCE_DASHBOARD_MANAGER_ID).getAreas().get(AREA_DIF).getIndicators().get(
				AREA_DIF + ".BY_DAY_EXECUTION"));

			if( existingIndicator == null ) {
				dashBoardsExists = false;
			} else {

				/*
				 * this indicator does support dbInstances
				 */
				QueueToJSONResponse existingIndicatorDataProvider = ((QueueToJSONResponse) existingIndicator.getDataProvider());

				// Only the counts are compared. Going from 2 to 3 datasources forces a rebuild,
				// but swapping one name for another keeps the old dashboard.
				dbInstancesChanged = dbInstances.size() != existingIndicatorDataProvider.getDbInstances().size();
			}
		}

		// The rebuild is forced by the refresh parameter or a count change; otherwise getDashboard
		// builds only if no populated dashboard exists.
		PerformanceTrackerMonitorStage.getDashboard(this.refresh || dbInstancesChanged, this.messages, this.context, true);
	}

	@OnAJAX("sqlErrors")
	public IJSONResponseGrid getSQLErrors() throws UnsupportedDataSetFeature, DataSetException {

		// Copies the logger's last errors into a new list and wraps it as a data set keyed by
		// "id".
		ListDataSet<SQLExecutionLog> listDS = new ListDataSet<>(SQLExecutionLog.class, "id", new ArrayList<SQLExecutionLog>(DatabaseConnectionSQLLogger.getLastErrors()));
		JSONResponseDataSetGrid<SQLExecutionLog> response = new JSONResponseDataSetGrid<>(listDS);

		response.addCalculatedField("firstDate", new SQLLogDateToJSFormat("firstDate"));
		response.addCalculatedField("lastDate", new SQLLogDateToJSFormat("lastDate"));
		// Only the errors grid gets pretty-printed SQL; the slow SQL grid sends the raw text.
		response.addCalculatedField("sql", new FormatSQLCalc());

		// A blank filter sends every error. Otherwise the OR filter set matches the text with like
		// against the SQL, the last stack trace or the exception.
		if( StringUtils.isNotBlank(this.filterSQLErrorText) ) {
			response.addFilterSet(ConditionOperator.OR).like("sql", this.filterSQLErrorText).like("lastStackTrace", this.filterSQLErrorText).like("exception", this.filterSQLErrorText);
		}

		return response;
	}

	@OnAJAX("slowsql")
	public IJSONResponseGrid getSlowSQL() throws UnsupportedDataSetFeature, DataSetException {

		// Same snapshot approach as the errors grid, over the slow SQL list.
		ListDataSet<SQLExecutionLog> listDS = new ListDataSet<>(SQLExecutionLog.class, "id", new ArrayList<SQLExecutionLog>(DatabaseConnectionSQLLogger.getSlowSQL()));
		JSONResponseDataSetGrid<SQLExecutionLog> response = new JSONResponseDataSetGrid<>(listDS);

		response.addCalculatedField("firstDate", new SQLLogDateToJSFormat("firstDate"));
		response.addCalculatedField("lastDate", new SQLLogDateToJSFormat("lastDate"));

		if( StringUtils.isNotBlank(this.filterSlowSQLText) ) {
			// The slow SQL filter checks only the SQL and the last stack trace, with no exception
			// column.
			response.addFilterSet(ConditionOperator.OR).like("sql", this.filterSlowSQLText).like("lastStackTrace", this.filterSlowSQLText);
		}

		return response;
	}

	@OnAJAX("topservices")
	public IJSONResponseGrid getTopServices() throws ConfigurationException {

		JSONResponseGrid response = new JSONResponseGrid();

		// Copied into a new list so the sort below reorders this copy, not the logger's
		// collection.
		ArrayList<StageRequestEntry> records = new ArrayList<>(DIFIoCRegistry.getRegistry().getImplementation(IPerformanceLogger.class).getStageRequestEntries());

		// Stage descriptions are resolved in the caller's language.
		response.addCalculatedField("stageDesc", new StageDescription(this.context.getLanguage()));
		// Uses StageRequestEntry's natural ordering.
		Collections.sort(records);
		// Rows are keyed by "id" and expose the five listed properties as grid fields.
		response.setRecords(records, "id", "eventID,stageID,totalExecutions,averageExecutionTime,totalExecutionTimeSpent".split(","));
		return response;
	}
}
