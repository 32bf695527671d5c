/*
 * Detail stage for one external system signature call, identified by externalSystemId. execute
 * sends the user back to the SignatureCallsViewer list when no id was given. The view's getters
 * all go through getExternalSystemSignature, which loads the record once per instance, and format
 * its dates and status for display. The historySignatureCall AJAX handler returns a grid of this
 * record's history rows, newest first, with a decoded status label column.
 */
package pt.bratevex.dif.presentation.entities.document.sign.digitalsignature;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.ExternalSystemSignature;
import pt.bratevex.dif.dem.managers.impl.model.data.HistExternalSystemSignature;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.utils.common.DateUtils;

import utils.ExternalSystemSignatureLoggerStatus;

@StageDefinition(name = "PDF Digital Signature Configuration detail", service = "DigitalSignatureService")
@View(target = "internal/digitalsignature/DetailSignatureCall.jsp")
@Callback(CallbackType.SAVE_PARAMETERS)
public class DetailSignatureCall {

	/**
	 * Prefix for message keys: a status id X is looked up as "statusX".
	 */
	protected static final String STATUS = "status";

	@Context
	protected IDIFContext context;
	
	/**
	 * Identifier of the signature record; it is both the lookup key and the history filter value.
	 */
	@Parameter(scope=ParameterScope.GLOBAL_REQUEST)
	protected String externalSystemId;
	
	/**
	 * Cache filled by the first getExternalSystemSignature call; it is not a request parameter.
	 */
	protected ExternalSystemSignature externalSystemSignature;

	@InjectMessages
	protected Map<String, String> stageMessages;

	@Execute
	public void execute() throws Exception {
		
		// Without an id there is no record to show, so the user goes back to the list stage.
		if(this.externalSystemId == null){
			context.redirectTo(SignatureCallsViewer.class.getSimpleName());
		}
	}
	
	
	/**
	 * Both date getters format through DateUtils.simpleDateToString after the cached lookup.
	 */
	public String getCreationDate() throws DataSetException, ParseException {
		return DateUtils.simpleDateToString(getExternalSystemSignature().getCreationDate());
	}

	public String getExternalStatusDate() throws DataSetException, ParseException {
		return DateUtils.simpleDateToString(getExternalSystemSignature().getExternalStatusDate());
	}
	
	/**
	 * @return the externalSystemSignature
	 * @throws DataSetException 
	 */
	public ExternalSystemSignature getExternalSystemSignature() throws DataSetException {
		// The lookup matches "id" against externalSystemId. If no row matches, the cache stays
		// null and the query runs again on the next call.
		if(externalSystemSignature == null) {
			externalSystemSignature = ExternalSystemSignature.getDataSetInstance().query().equals("id", this.externalSystemId).singleValue();
		}
		return externalSystemSignature;
	}
	
	@OnAJAX("historySignatureCall")
	public IJSONResponse getHistory(IDIFContext context) throws Exception {
		
		JSONResponseDataSetGrid<HistExternalSystemSignature> response = new JSONResponseDataSetGrid<HistExternalSystemSignature>(HistExternalSystemSignature.getDataSetInstance());
		// Joins each history row to its parent signature so that the foreign key filter below can
		// be applied.
		response.addJoin(HistExternalSystemSignature.FK().externalSystemSignature(), JoinType.NORMAL);
		
		String[] fields = {
				"id",
				"externalStatusDate",
				"externalSystemStatus",
				"externalSystemData",
				"status",
				"statusDate",
				"internalErrorLog",
				"processId",
				"dataSentToExternal"
		};
		// All fields of the history entity are sent to the grid.
		response.setFields(HistExternalSystemSignature.Fields.values());
		
		// Maps the three known status ids to their "status"-prefixed message labels. Decode reads
		// the status column and exposes the label as statusCalc.
		final Map<String, String> estadosMap = new HashMap<>();
		estadosMap.put(ExternalSystemSignatureLoggerStatus.AGUARDA_ASSINATURA.getId(), stageMessages.get("status" + ExternalSystemSignatureLoggerStatus.AGUARDA_ASSINATURA.getId()));
		estadosMap.put(ExternalSystemSignatureLoggerStatus.CANCELED.getId(), stageMessages.get("status" + ExternalSystemSignatureLoggerStatus.CANCELED.getId()));
		estadosMap.put(ExternalSystemSignatureLoggerStatus.PROCESSADO.getId(), stageMessages.get("status" + ExternalSystemSignatureLoggerStatus.PROCESSADO.getId()));
		response.addCalculatedField("statusCalc", new Decode("status", estadosMap));
		// Limits the grid to history rows of the record shown on this page.
		response.addFilter(new Filter(HistExternalSystemSignature.FK().externalSystemSignature().ID(), FilterType.EQUALS, externalSystemId.toString()));
		// Highest id first, so the latest history entry leads the grid.
		response.sortBy("id", SortMode.DESCENDING);

		return response;
	}
	
	public String getIdDigitalDocumentId() throws DataSetException{
		// A null document id returns null instead of calling toString.
		if(getExternalSystemSignature().getDocumentId() == null)
			return null;
		return getExternalSystemSignature().getDocumentId().toString();
	}
	
	public String getModule()throws DataSetException {
		return getExternalSystemSignature().getModule();
	}
	
	public String getStatus() throws DataSetException {
		// The label key is "status" followed by the record's status id; a key missing from the
		// messages gives null.
		return stageMessages.get(STATUS+getExternalSystemSignature().getStatus());
	}
	
	public String getStatusDate() throws DataSetException, ParseException {
		
		return DateUtils.simpleDateToString(getExternalSystemSignature().getStatusDate());
	}

}
