/*
 * Shared base for stages that list webservice call logs. The annotated fields hold the filter
 * form's values, and webServicesLog turns each supplied one into a filter on the webservice call
 * log data set. It then hands the response to the subclass hook addAditionalFilters before adding
 * the default sorts, so subclasses add filters and the sort is applied last. The yes/no option
 * lists and the show flags are getters that subclasses may override, and subclasses also supply
 * the webservice option list.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging.webservices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.HashedMap;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.managers.impl.model.data.WebServiceCallLog;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.dataset.UnsupportedDataSetFeature;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;

public abstract class AbstractDIFWebserviceLog {

	/**
	 * Success filter code: "1" keeps successful calls, "0" keeps failed ones, and "A", the
	 * default, applies no filter. These are the codes offered by getYesNoAll.
	 */
	@Parameter(linkToForm = "filterformWebserviceCall", defaultValue = "A")
	public String						filtroDataRegistoWebServiceCallLogSucess;
	@Parameter(linkToForm = "filterformWebserviceCall")
	protected String					module;
	@Context
	protected IDIFContext				context;
	@InjectMessages
	protected Map<String, String>		messages;
	@Parameter(linkToForm = "filterformWebserviceCall", constraints = "date")
	protected Date						filtroDataRegistoWebServiceCallLogDe;
	@Parameter(linkToForm = "filterformWebserviceCall", constraints = "date")
	protected Date						filtroDataRegistoWebServiceCallLogAte;
	@Parameter(linkToForm = "filterformWebserviceCall")
	protected String					webservice;
	@Parameter(linkToForm = "filterformWebserviceCall")
	protected String					webmethod;
	@Parameter(linkToForm = "filterformWebserviceCall")
	protected String					filtroWebServiceCallText;

	/**
	 * Hook called by webServicesLog after the built-in filters; the object it returns is the one
	 * that gets sorted and sent back.
	 */
	protected abstract JSONResponseDataSetGrid<WebServiceCallLog> addAditionalFilters(JSONResponseDataSetGrid<WebServiceCallLog> response);

	public abstract List<Option<String>> getListWebservicesForIntegrationLayer();

	public Boolean getShowModules() {
		return false;
	}

	public Boolean getShowWebseviceFilter() {
		return true;
	}

	/**
	 * getYesNo uses the stored codes S and N, while getYesNoAll uses 1, 0 and A, which
	 * webServicesLog maps to S or N.
	 */
	public List<Option<String>> getYesNo() {
		List<Option<String>> options = new ArrayList<>();
		options.add(new Option<String>("S", messages.get("yes")));
		options.add(new Option<String>("N", messages.get("no")));
		return options;
	}

	public List<Option<String>> getYesNoAll() {
		List<Option<String>> options = new ArrayList<>();
		options.add(new Option<String>("1", messages.get("yes")));
		options.add(new Option<String>("0", messages.get("no")));
		options.add(new Option<String>("A", messages.get("all")));
		return options;
	}

	@OnAJAX("webServicesLog")
	public IJSONResponse webServicesLog() throws UnsupportedDataSetFeature, DataSetException {
		JSONResponseDataSetGrid<WebServiceCallLog> response = new JSONResponseDataSetGrid<WebServiceCallLog>(WebServiceCallLog.getDataSetInstance());

		Map<String, String> sucessMap = new HashedMap<String, String>();
		sucessMap.put("S", messages.get("yes"));
		sucessMap.put("N", messages.get("no"));

		if (StringUtils.isNotBlank(webservice)) {
			response.addFilter(new Filter("webService", FilterType.LIKE, webservice));
		}
		if (StringUtils.isNotBlank(webmethod)) {
			response.addFilter(new Filter("webMethod", FilterType.LIKE, webmethod));
		}
		// The from-date is used as given, while the until-date below is pushed to 23:59:59.999 of
		// its day so that the whole day is included. An until-date at midnight would otherwise
		// leave out every call made later that day.
		if (filtroDataRegistoWebServiceCallLogDe != null) {
			String fltData = DateUtils.dateToTimestampString(filtroDataRegistoWebServiceCallLogDe);
			response.addFilter(new Filter("dateLog", FilterType.GRATER_OR_EQUALS_THAN, fltData));
		}
		if (filtroDataRegistoWebServiceCallLogAte != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(filtroDataRegistoWebServiceCallLogAte);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);

			String fltData = DateUtils.dateToTimestampString(cal.getTime());
			response.addFilter(new Filter("dateLog", FilterType.LESSER_OR_EQUALS_THAN, fltData));
		}
		// Free text matches when any one of webService, stacktrace or error is like it, since the
		// three conditions are joined with OR inside one filter set.
		if (StringUtils.isNotEmpty(filtroWebServiceCallText)) {
			response.addFilterSet(ConditionOperator.OR).like("webService", filtroWebServiceCallText).like("stacktrace", filtroWebServiceCallText).like("error", filtroWebServiceCallText);
		}
		// Example: "1" adds success = S and "0" adds success = N, while "A" or an empty value adds
		// nothing.
		if (StringUtils.isNotEmpty(filtroDataRegistoWebServiceCallLogSucess) && !"A".equals(filtroDataRegistoWebServiceCallLogSucess)) {
			response.addFilter(new Filter("success", FilterType.EQUALS, filtroDataRegistoWebServiceCallLogSucess.equals("1") ? "S" : "N"));
		}

		// Add aditional filters
		response = addAditionalFilters(response);

		// Sorts are added after the hook: newest call first, then by webservice name for calls
		// with the same date.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "dateLog"));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "webService"));

		return response;
	}

}
