/*
 * Backs the access log viewer stage. execute fills in a default seven-day window when neither date
 * filter is set. The getAllLogs AJAX handler wraps the access log data set in a grid response and
 * turns the date, user, stage and error-text fields into filters. It also adds a calculated stage
 * description in the request's language and sorts newest first. The date fields that execute may
 * fill are the same ones getAllLogs reads.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.IAccessLogService;
import pt.bratevex.dif.dem.managers.impl.model.data.AccessLog;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.entities.system.admin.logging.calcfields.StageDescription;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IJSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Access Log viewer", service = "performancetrackerservice")
@View(target = "internal/admin/AccessLogViewer.jsp")
@Callback
public class AccessLogViewer {

	@Inject
	protected IAccessLogService	accessLogService;
	@Context
	protected IDIFContext		context;
	/**
	 * Only the day part of the two date fields is used in getAllLogs, so a time of day entered
	 * with them does not move the range.
	 */
	@Parameter(linkToForm = "filterlog")
	protected Date				filterDataFrom;
	@Parameter(linkToForm = "filterlog")
	protected Date				filterDataUntil;
	@Parameter(linkToForm = "filterlog")
	protected String			filterErrorText;
	@Parameter(linkToForm = "filterSQLError")
	protected String			filterSQLErrorText;
	@Parameter(linkToForm = "filterSlowSQL")
	protected String			filterSlowSQLText;
	@Parameter(linkToForm = "filterlog")
	protected String			filterStage;
	@Parameter(linkToForm = "filterlog")
	protected String			filterUser;
	@InjectMessages
	protected Map<String, String> messages;

	@Execute
	@SuppressWarnings("deprecation")
	protected void execute() throws IdentityManagerException, ConfigurationException {

		// Defaults apply only when both dates are absent. If just one is given, the other stays
		// null and getAllLogs bounds one side only. Example: run at 10:15, the from-date becomes
		// 10:15 seven days earlier and the until-date becomes now.
		if ( (filterDataFrom == null) && (filterDataUntil == null) ) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, -7);

			filterDataFrom = cal.getTime();
			filterDataUntil = new Date();
		}

	}

	@OnAJAX("alllogs")
	public IJSONResponseGrid getAllLogs() {

		JSONResponseDataSetGrid<AccessLog> response = new JSONResponseDataSetGrid<AccessLog>(accessLogService.getAccessLogDataSet());

		response.addCalculatedField("stageCalc", new StageDescription(context.getLanguage()));

		// Only year, month and day are formatted, and the fixed time suffixes below widen each
		// bound to a whole day, so both end days are included.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		// With both dates, the range runs inclusively from the start of the from-day to 23:59:59
		// of the until-day. With one date, only that side is bounded, and with none no date filter
		// is added.
		if ( (filterDataFrom != null) && (filterDataUntil != null) ) {
			response.addFilter(new Filter("accessDate", FilterType.BETWEEN, df.format(filterDataFrom) + " 00:00:00",
					df.format(filterDataUntil) + " 23:59:59"));

		} else if (filterDataFrom != null) {
			response.addFilter(new Filter("accessDate", FilterType.GRATER_OR_EQUALS_THAN, df.format(filterDataFrom)
					+ " 00:00:00"));

		} else if (filterDataUntil != null) {
			response.addFilter(new Filter("accessDate", FilterType.LESSER_OR_EQUALS_THAN, df.format(filterDataUntil)
					+ " 23:59:59"));
		}

		// Only null skips a filter here, so any non-null value, including an empty one, is passed
		// as the LIKE pattern.
		if (filterUser != null) {
			response.addFilter(new Filter("userId", FilterType.LIKE, filterUser));
		}

		if (filterStage != null) {
			response.addFilter(new Filter("stageId", FilterType.LIKE, filterStage));
		}

		if (filterErrorText != null) {
			response.addFilter(new Filter("errorReport", FilterType.LIKE, filterErrorText));
		}

		// The default sort lists the most recent accesses first.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "accessDate"));

		return response;

	}

}
