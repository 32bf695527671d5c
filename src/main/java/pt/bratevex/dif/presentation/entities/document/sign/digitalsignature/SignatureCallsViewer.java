/*
 * List stage for external system signature calls. execute resets filterStatus to ALL. The filter
 * form's combo boxes come from getOptionsFilterCreationDateType, getStatus and the "modules" AJAX
 * handler. The "signatureCalls" AJAX handler builds a grid response over the fixed field list. It
 * adds one filter for each filter form value that is set. It attaches calculated columns for the
 * status label, the detail link and the document. Rows are sorted by id descending by default.
 */
package pt.bratevex.dif.presentation.entities.document.sign.digitalsignature;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.ExternalSystemSignature;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.entities.document.sign.digitalsignature.calcfields.DetailSignatureCallCalcField;
import pt.bratevex.dif.presentation.entities.document.sign.digitalsignature.calcfields.DocumentFileUploadCalcField;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.utils.common.StringUtils;

import utils.ExternalSystemSignatureLoggerStatus;

@StageDefinition(name = "PDF Digital Signature Configuration", service = "DigitalSignatureService")
@View(target = "internal/digitalsignature/SignatureCallsViewer.jsp")
@Callback
public class SignatureCallsViewer {

	/**
	 * Status value that means no status filter; it is also the message key for that option's
	 * label.
	 */
	protected static final String ALL = "ALL";

	protected static final String STATUS = "status";
	
	/**
	 * Bound to the "filter" form; execute sets it to ALL, so the list first opens with no status
	 * filter.
	 */
	@Parameter(linkToForm = "filter")
	public String filterStatus;
	
	@Context
	protected IDIFContext context;
	
	/**
	 * Defaults to H, which getSignatureCalls turns into a filter for calls created since today's
	 * midnight.
	 */
	@Rule(ruleId = "dependent", parameters = "filterDateBegin,filterDateEnd", value="E")
	@Parameter(linkToForm = "filter", defaultValue = "H")
	protected String filterCreationDateType;

	@Parameter(linkToForm = "filter")
	protected Date filterDateBegin;

	@Parameter(linkToForm = "filter")
	protected Date filterDateEnd;
	
	@Parameter(linkToForm = "filter")
	protected Date filterDateStatusBegin;

	@Parameter(linkToForm = "filter")
	protected Date filterDateStatusEnd;
	

	/**
	 * Matched as a substring of the externalSystemId column.
	 */
	@Parameter(linkToForm = "filter")
	protected String filterExternalSystemId;

	@Parameter(linkToForm = "filter")
	protected String filterPersonRequestSignature;

	/**
	 * Matched exactly against the module column when not blank.
	 */
	@Parameter(linkToForm = "filter")
	protected String module;

	@InjectMessages
	protected Map<String, String> stageMessages;

	@Execute
	public void execute() {
		this.filterStatus = ALL;
	}

	
	@OnAJAX("modules")
	public IJSONResponseComboBox getModules() throws DataSetException {

		JSONResponseComboBox response = new JSONResponseComboBox();
		Query<ExternalSystemSignature> externalSystemSignatureQuery = ExternalSystemSignature.getDataSetInstance().query();
		// The query reads only the distinct module values, in ascending order.
		externalSystemSignatureQuery.addField("module");
		externalSystemSignatureQuery.setDistinct(true);
		externalSystemSignatureQuery.sortBy("module", SortMode.ASCENDING);
		
		// LinkedHashMap keeps the ascending order of the query. Each module is both key and label.
		Map<String, String> map = new LinkedHashMap<>();


		
		for(ExternalSystemSignature externalSystemSignature : externalSystemSignatureQuery.asList()){
			map.put(externalSystemSignature.getModule(), externalSystemSignature.getModule());
		}

		response.setRecords(map);
		return response;
	}
	
	/**
	 * Codes matched in getSignatureCalls: H since today's midnight, S the last seven days, M since
	 * the first of the month, T no creation date filter, E between the two filter dates.
	 */
	public List<Option<String>> getOptionsFilterCreationDateType() {

		List<Option<String>> result = new ArrayList<Option<String>>();

		result.add(new Option("H", stageMessages.get("filterCreationDateTypeToday")));
		result.add(new Option("S", stageMessages.get("filterCreationDateTypeWeek")));
		result.add(new Option("M", stageMessages.get("filterCreationDateTypeMonth")));
		result.add(new Option("T", stageMessages.get("filterCreationDateTypeAll")));
		result.add(new Option("E", stageMessages.get("filterCreationDateTypeBetween")));

		return result;
	}

	@OnAJAX("signatureCalls")
	public JSONResponseDataSetGrid getSignatureCalls() throws HibernateException, MissingContextException, RuleGroupException {

		// Columns sent for each grid row.
		String[] fields = {
				"id",
				"businessId",
				"businessImplementation",
				"externalSystemId",
				"codePersonReqSign",
				"creationDate",
				"documentId",
				"externalStatusDate",
				"internalErrorLog",
				"module",
				"status",
				"statusDate",
				"externalSystemStatus",
				"userName"
		};
		
		JSONResponseDataSetGrid<ExternalSystemSignature> response = new JSONResponseDataSetGrid<ExternalSystemSignature>(ExternalSystemSignature.getDataSetInstance());
		response.setFields(fields);
		response.setHandleRESTActions(false, false, true, false);

		final Map<String, String> estadosMap = new HashMap<>();
		estadosMap.put(ExternalSystemSignatureLoggerStatus.AGUARDA_ASSINATURA.getId(), stageMessages.get(STATUS+ExternalSystemSignatureLoggerStatus.AGUARDA_ASSINATURA.getId()));
		estadosMap.put(ExternalSystemSignatureLoggerStatus.CANCELED.getId(), stageMessages.get(STATUS+ExternalSystemSignatureLoggerStatus.CANCELED.getId()));
		estadosMap.put(ExternalSystemSignatureLoggerStatus.PROCESSADO.getId(), stageMessages.get(STATUS+ExternalSystemSignatureLoggerStatus.PROCESSADO.getId()));
		// Status ids other than the three mapped here are not given a label in this map.
		response.addCalculatedField("statusCalc", new Decode("status", estadosMap));
		
		// Detail link column; it gets the stage messages and the user session.
		response.addCalculatedField("detailCalc", new DetailSignatureCallCalcField(this.stageMessages, this.context.getSession()));
		
		// A null type or T adds no creation date filter.
		if (this.filterCreationDateType != null && !"T".equals(this.filterCreationDateType)) {

			if ("E".equals(this.filterCreationDateType)) {

				// With E, the creation filter is added only when both dates are given; if either
				// is missing, no creation filter is added.
				if (this.filterDateBegin != null && this.filterDateEnd != null) {
					

					Calendar cal = Calendar.getInstance();

					cal.setTime(this.filterDateEnd);
					// Adds 23:59:59 to the end date so the whole end day is included. A date at
					// midnight becomes 23:59:59 that same day.
					cal.add(Calendar.HOUR_OF_DAY, 23);
					cal.add(Calendar.MINUTE, 59);
					cal.add(Calendar.SECOND, 59);

					Timestamp dataFrom = new Timestamp(this.filterDateBegin.getTime());
					Timestamp dataTo = new Timestamp(cal.getTime().getTime());

					// Bounds are passed as Timestamp strings in yyyy-mm-dd hh:mm:ss.fffffffff
					// form.
					response.addFilter(new Filter("creationDate", FilterType.BETWEEN, dataFrom.toString(), dataTo.toString()));
				}

			} else if ("S".equals(this.filterCreationDateType)) {

				Calendar cal = Calendar.getInstance();

				// S covers from exactly seven days before now up to now. A call created eight days
				// ago is excluded.
				cal.add(Calendar.DAY_OF_MONTH, -7);
				Timestamp dataActual = new Timestamp(new java.util.Date().getTime());
				Timestamp previousDate = new Timestamp(cal.getTimeInMillis());

				response.addFilter(new Filter("creationDate", FilterType.BETWEEN, previousDate.toString(), dataActual.toString()));

			} else if ("M".equals(this.filterCreationDateType)) {

				Calendar cal = Calendar.getInstance();

				// M starts at the first day of the current month at 00:00:00.000 and ends now.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				Timestamp currentDate = new Timestamp(new java.util.Date().getTime());
				Timestamp previousDate = new Timestamp(cal.getTimeInMillis());

				response.addFilter(new Filter("creationDate", FilterType.BETWEEN, previousDate.toString(), currentDate.toString()));

			} else if ("H".equals(this.filterCreationDateType)) {

				Calendar cal = Calendar.getInstance();

				// H starts at today's 00:00:00.000 and ends now.
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				Timestamp currentDate = new Timestamp(new java.util.Date().getTime());
				Timestamp previousDate = new Timestamp(cal.getTimeInMillis());

				response.addFilter(new Filter("creationDate", FilterType.BETWEEN, previousDate.toString(), currentDate.toString()));

			}

		}
		
		// Document column built from documentId, id and businessId. It uses the "download" message
		// as its link text.
		response.addCalculatedField("documentCalc", 
				new DocumentFileUploadCalcField(context, "documentId",
				"id", "documentUpload", "action", "formDocumentId","businessId", "docEntry", true, stageMessages).setDownloadText(stageMessages.get("download")));
		
		if(this.filterDateStatusBegin!=null) {
			Timestamp data = new Timestamp(this.filterDateStatusBegin.getTime());
			// Inclusive lower bound taken from the given status start date as is, with no time
			// adjustment.
			response.addFilter(new Filter("statusDate", FilterType.GRATER_OR_EQUALS_THAN, data.toString()));
		}
		
		if(this.filterDateStatusEnd!=null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(this.filterDateStatusEnd);
			// Same end-of-day extension as the creation range, so the whole status end day is
			// included.
			cal.add(Calendar.HOUR_OF_DAY, 23);
			cal.add(Calendar.MINUTE, 59);
			cal.add(Calendar.SECOND, 59);
			Timestamp data = new Timestamp(cal.getTime().getTime());
			response.addFilter(new Filter("statusDate", FilterType.LESSER_OR_EQUALS_THAN, data.toString()));
		}
		
		if(this.filterPersonRequestSignature != null) {
			// Wrapped in % wildcards for a substring match. An empty value gives "%%".
			response.addFilter(new Filter("codePersonReqSign", FilterType.LIKE, "%"+this.filterPersonRequestSignature+"%"));
		}
		
		if(this.filterExternalSystemId != null) {
			response.addFilter(new Filter("externalSystemId", FilterType.LIKE, "%"+this.filterExternalSystemId+"%"));
		}
		
		// Uses a blank check, unlike the other text filters, so a blank module adds no filter.
		if (StringUtils.isNotBlank(this.module)) {
			response.addFilter(new Filter("module", FilterType.EQUALS, this.module));
		}
		
		// Any value other than ALL becomes an exact match on the status column.
		if(!ALL.equals(this.filterStatus)) {
			response.addFilter(new Filter("status", FilterType.EQUALS, this.filterStatus));
		}
		
		// Default order puts the highest id, the newest call, first.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "id"));
		
		return response;

	}

	/**
	 * ALL comes first, followed by the three known statuses. Each label comes from its
	 * "status"-prefixed message key.
	 */
	public List<Option<String>> getStatus() throws DataSetException {
		List<Option<String>> result = new ArrayList<Option<String>>();
		
		result.add(new Option(ALL,stageMessages.get(ALL)));
		result.add(new Option(ExternalSystemSignatureLoggerStatus.AGUARDA_ASSINATURA.getId(), stageMessages.get(STATUS+ExternalSystemSignatureLoggerStatus.AGUARDA_ASSINATURA.getId())));
		result.add(new Option(ExternalSystemSignatureLoggerStatus.PROCESSADO.getId(), stageMessages.get(STATUS+ExternalSystemSignatureLoggerStatus.PROCESSADO.getId())));
		result.add(new Option(ExternalSystemSignatureLoggerStatus.CANCELED.getId(), stageMessages.get(STATUS+ExternalSystemSignatureLoggerStatus.CANCELED.getId())));
		
		return result;
	}
	
	
}
