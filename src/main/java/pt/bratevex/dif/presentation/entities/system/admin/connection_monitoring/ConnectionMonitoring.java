/*
 * Answers the "activeConnections" AJAX request with a grid-shaped JSON response built from the
 * list of currently open connections returned by DIFConnectionProxyUtil. Two calculated fields are
 * added to that response: a formatted open date, and a provider label looked up in the injected
 * messages. Rows are sorted by their millisecond timestamp, oldest first.
 */
package pt.bratevex.dif.presentation.entities.system.admin.connection_monitoring;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.jdbc.DIFConnectionProxyUtil;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.connection_monitoring.calcfields.DateToStringCalc;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition (name="Connection monitoring", service="connectionmonitoringservice")
@View (target="internal/admin/ConnectionMonitoring.jsp")
@Callback
public class ConnectionMonitoring {
	
	// Looked up by the provider calculated field when each row is rendered, keyed by the raw
	// provider value; a provider with no matching key yields null.
	@InjectMessages
	protected Map<String, String> messages;
	
	@OnAJAX("activeConnections")
	public IJSONResponse getActiveConnections(IDIFContext context) {
		
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes> (DIFConnectionProxyUtil.getListOpenConnections());
		// Plain record attributes passed to setFields; the two calculated fields are registered
		// separately by id.
		String fields[] = new String[]{"id", "provider", "databaseID", "stackTrace","timeActive"};
		
		response.addCalculatedField("dateCalc", new DateToStringCalc());
		// Ordering on this column uses the raw provider attribute, not the translated label shown
		// to the user.
		response.addCalculatedField("providerCalc", new AbstractCalcField() {
			@Override
			public String getOrderByField() {
				return "provider";
			}

			@Override
			public String getValue(Object record, String calcFieldID) throws ConfigurationException {
				GenericBeanAttributes genericBeanAttributes = (GenericBeanAttributes) record;
				return messages.get(genericBeanAttributes.getAttributeAsString("provider"));
			}
		});		
		// timeMilliseconds is also the attribute DateToStringCalc names as its order-by field, so
		// the default order matches sorting on the date column.
		response.sortBy("timeMilliseconds", SortMode.ASCENDING);
		response.setHandleRESTActions(true, false, false, false, null);
		response.setFields(fields);
		
		return response;
	}
	
}
