/*
 * Backs an error log viewer page with an AJAX combo of distinct application names, an AJAX grid of
 * error log entries filtered by date range and application, and a form for the error log e-mail
 * address, subject and body settings. execute copies those settings from the LoggingConfiguration
 * singleton into the form fields. onSubmitConfigurationForm writes non-blank edits back to the
 * singleton and persists it through IConfigurations. The date filters arrive as strings with a
 * date constraint and are parsed when the grid is built.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import com.google.inject.Inject;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.IErrorLoggingService;
import pt.bratevex.dif.dem.managers.impl.model.data.ErrorLog;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.logging.calcfields.ErrorDescriptionCalcField;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.logging.LoggingConfiguration;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.IConfigurations;

@StageDefinition(
		name = "Error Log Viewer",
		service = "errorlogservice"
)
@View (
		target = "internal/admin/ErrorLogViewer.jsp"
)
@Callback
public class ErrorLogViewer {
	@Context
	protected IDIFContext context;
	@InjectMessages
	protected Map<String,String> messages;

	@Inject
	IErrorLoggingService errorLoggingService;

	// Only non-null settings are copied, so a missing setting leaves the form field as it was
	// bound.
	@Execute
	protected void execute(){
		if (LoggingConfiguration.getInstance().getErrorLogEmailAddress() != null) {
			this.warningEmail = LoggingConfiguration.getInstance().getErrorLogEmailAddress();
		}

		if (LoggingConfiguration.getInstance().getErrorLogEmailBody() != null) {
			this.warningBody = LoggingConfiguration.getInstance().getErrorLogEmailBody();
		}

		if (LoggingConfiguration.getInstance().getErrorLogEmailSubject() != null) {
			this.warningSubject = LoggingConfiguration.getInstance().getErrorLogEmailSubject();
		}
	}

	@OnAJAX("applications")
	public IJSONResponseComboBox getAplications() throws DataSetException
	{
		// Unlike the audit viewer's combo, this response has no key or context, and the distinct
		// query runs on every call.
		JSONResponseComboBox response = new JSONResponseComboBox();

		IDataSet<ErrorLog> ds = errorLoggingService.getErrorLogDataSet();
		Query<ErrorLog> errorLogQuery = ds.query();
		errorLogQuery.addField("appName");
		errorLogQuery.setDistinct(true);
		errorLogQuery.sortBy("appName", SortMode.ASCENDING);


		// A LinkedHashMap keeps the ascending order from the query. Each application name serves
		// as both key and label.
		Map<String, String> map = new LinkedHashMap<String, String>();

		for (ErrorLog errorLog : errorLogQuery.asList())
		{
			map.put(errorLog.getAppName(), errorLog.getAppName());
		}

		response.setRecords(map);

		return response;
	}

	@OnAJAX("errorLogs")
	public IJSONResponse getErrorLogs() throws ParseException{
		// No field list is passed here, unlike the audit grid. The description is added as a
		// calculated field.
		JSONResponseDataSetGrid<ErrorLog> response = new JSONResponseDataSetGrid<ErrorLog>(errorLoggingService.getErrorLogDataSet());
		response.addCalculatedField("descriptionCalc", new ErrorDescriptionCalcField());

		// -----FILTROS

		if (this.filterDataFrom != null && this.filterDataUntil != null)
		{
			// Each string is parsed to a date and rendered as a timestamp string. The upper bound
			// is one day after the parsed until date, so entries from anywhere on the until day
			// fall inside the range.
			String ini = DateUtils.dateToTimestampString(DateUtils.stringToSimpleDate(this.filterDataFrom));
			String fin = DateUtils.dateToTimestampString(DateUtils.addDays(DateUtils.stringToSimpleDate(this.filterDataUntil), 1));
			response.addFilter(new Filter("erroDate", FilterType.BETWEEN, ini, fin));
		} else if (this.filterDataFrom != null)
		{
			String ini = DateUtils.dateToTimestampString(DateUtils.stringToSimpleDate(this.filterDataFrom));
			// With only a start date, the range is open-ended upward.
			response.addFilter(new Filter("erroDate", FilterType.GRATER_OR_EQUALS_THAN, ini));
		} else if (this.filterDataUntil != null)
		{
			String fin = DateUtils.dateToTimestampString(DateUtils.addDays(DateUtils.stringToSimpleDate(this.filterDataUntil), 1));
			// The same day-after shift applies when only the until date is given.
			response.addFilter(new Filter("erroDate", FilterType.LESSER_OR_EQUALS_THAN, fin));
		}

		if (this.filterApplication != null)
		{
			// The application must match exactly, unlike the LIKE matching in the audit viewer;
			// values come from the applications combo.
			response.addFilter(new Filter("appName", FilterType.EQUALS, this.filterApplication));
		}

		// Newest errors first by default.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "erroDate"));
		return response;
	}

	@Parameter(linkToForm = "errorSearch")
	protected String filterApplication;
	@Parameter(linkToForm = "errorSearch", constraints="date")
	protected String filterDataFrom;
	@Parameter(linkToForm = "errorSearch", constraints="date")
	protected String filterDataUntil;

	// These three fields belong to the configuration form, not to the search form.
	@Parameter(linkToForm = "configurationForm")
	protected String warningBody;
	@Parameter(linkToForm = "configurationForm")
	protected String warningEmail;
	@Parameter(linkToForm = "configurationForm")
	protected String warningSubject;

	@OnSubmit("configurationForm")
	public void onSubmitConfigurationForm()
	{
		try {
			// The configuration writer is looked up from the IoC registry, not injected like the
			// logging service.
			IConfigurations config = (IConfigurations) DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);

			// Blank input is skipped, so the current setting is kept rather than cleared.
			if (!StringUtils.isBlank(this.warningEmail)) {
				LoggingConfiguration.getInstance().setErrorLogEmailAddress(this.warningEmail);
			}

			if (!StringUtils.isBlank(this.warningBody)) {
				LoggingConfiguration.getInstance().setErrorLogEmailBody(this.warningBody);
			}

			if (!StringUtils.isBlank(this.warningSubject)) {
				LoggingConfiguration.getInstance().setErrorLogEmailSubject(this.warningSubject);
			}

			// The whole logging configuration is written, even when every field was blank and
			// nothing changed.
			config.writeConfiguration(LoggingConfiguration.getInstance());
		} catch (Exception e) {
			DIFLogger.getLogger().warn("[NETPA] Could not save customized preferences");
			e.printStackTrace();
		}
	}
}
