/*
 * Concrete webservice log stage. It reuses the base filtering with no extra filters, resets the
 * success filter to all on execute, and serves combo-box data by querying distinct webservice and
 * web method names from the call log data set. The web method list depends on the webservice
 * field, so it is filled only once a webservice is chosen.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging.webservices;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.WebServiceCallLog;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Página de logs de webservices", service = "webservicelogservice")
@View(target = "internal/admin/DIFWebServiceLogStage.jsp")
public class DIFWebServiceLogStage extends AbstractDIFWebserviceLog {

	@Override
	protected JSONResponseDataSetGrid<WebServiceCallLog> addAditionalFilters(JSONResponseDataSetGrid<WebServiceCallLog> response) {
		return response;
	}

	@Execute
	protected void execute() throws MissingContextException, RuleGroupException, ConfigurationException, DataSetException {
		// Each execute sets the success filter back to "A", so the grid starts with successful and
		// failed calls alike.
		filtroDataRegistoWebServiceCallLogSucess = "A";
	}

	public Integer getActiveTab() {
		return 0;
	}

	/**
	 * Returns a combo response whose record map is empty, so no module entries are offered.
	 */
	@OnAJAX("getListILModules")
	public IJSONResponse getListILModules(IDIFContext context) {
		JSONResponseComboBox response = new JSONResponseComboBox("id", context);

		Map<String, String> result = new LinkedHashMap<>();
		response.setRecords(result);
		return response;
	}

	/**
	 * Lists distinct webMethod values in ascending order for calls whose webService is like the
	 * chosen one. With no webservice it runs no query and returns a combo response built with no
	 * arguments. On a DataSetException the stack trace is printed and the response is returned
	 * without records set.
	 */
	@OnAJAX("getListWebMethodsForIntegrationLayerAJAX")
	public IJSONResponse getListWebMethodsForIntegrationLayerAJAX(IDIFContext context) {
		JSONResponseComboBox response = new JSONResponseComboBox("webService", context);
		try {
			Query<WebServiceCallLog> query = WebServiceCallLog.getDataSetInstance().query();
			query.addField("webMethod");
			query.setDistinct(true);
			query.sortBy("webMethod", SortMode.ASCENDING);

			if (webservice != null) {
				query.like("webService", webservice);

				response.setRecords(query.asList(), "webMethod", "webMethod");
			} else {
				return new JSONResponseComboBox();

			}

		} catch (DataSetException e) {
			e.printStackTrace();
		}

		return response;
	}

	@Override
	public List<Option<String>> getListWebservicesForIntegrationLayer() {
		return null;
	}

	/**
	 * Same distinct, ascending query over webService for every logged call, with each name used as
	 * both the value and the label of its combo entry.
	 */
	@OnAJAX("getListWebservicesForIntegrationLayerAJAX")
	public IJSONResponse getListWebservicesForIntegrationLayerAJAX(IDIFContext context) {
		JSONResponseComboBox response = new JSONResponseComboBox("webService", context);

		try {
			Query<WebServiceCallLog> query = WebServiceCallLog.getDataSetInstance().query();
			query.addField("webService");
			query.setDistinct(true);
			query.sortBy("webService", SortMode.ASCENDING);

			response.setRecords(query.asList(), "webService", "webService");
		} catch (DataSetException e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * This stage reports true where the base class reports false.
	 */
	@Override
	public Boolean getShowModules() {
		return true;
	}
}
