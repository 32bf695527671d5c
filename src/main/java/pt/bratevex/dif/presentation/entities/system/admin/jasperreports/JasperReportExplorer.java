/*
 * Backs the Jasper report template administration page. getReports serves the templates grid over
 * AJAX: it wraps the template data set, restricts it to the current configuration ID and adds
 * calculated columns for the type label, a read-only flag and the associated files. For POST, PUT
 * and DELETE requests it prepares the submitted attributes. Templates with a business ID count as
 * internal: their type and template path are dropped from updates, and a delete of one gets a
 * failure response. getTemplateTypes lists codes 1 and 2, the same type values the grid decodes.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jasperreports;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.IReportManagerService;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateFile;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.reporting.impl.jasperreports.JasperReportTemplateManager;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.reporting.exception.ReportingException;

@StageDefinition(name = "Jasper Report Template Explorer", service = "jasperreportexplorerservice")
@View(target = "internal/admin/JasperReportExplorer.jsp")
@Callback
public class JasperReportExplorer extends AbstractDIFAdminStage {

	@Parameter(constraints = "required", linkToForm = "newTemplateForm")
	protected String addDescription;

	@Parameter(constraints = "required", linkToForm = "newTemplateForm")
	protected String addName;

	@Parameter(constraints = "required", linkToForm = "newTemplateForm")
	protected String addTemplatePath;

	/**
	 * Defaults to 1, the template path type; the dependent rule ties value 1 to addTemplatePath.
	 */
	@Parameter(constraints = "required", defaultValue = "1", linkToForm = "newTemplateForm")
	@Rule(ruleId = "dependent", value = "1", parameters = "addTemplatePath")
	protected Long addType;

	@Context
	protected IDIFContext context;

	/**
	 * ID of the template that a PUT or DELETE request targets.
	 */
	@Parameter
	protected Long id;

	@InjectMessages
	protected Map<String, String> messages;

	@Inject
	protected IReportManagerService reportsDB;

	@OnAJAX("reports")
	public IJSONResponse getReports()
		throws DataSetException, IOException, ReportingException, DocumentRepositoryException
	{
		/*
		 * Base grid
		 */
		JSONResponseDataSetGrid<JasperReportTemplate> response = new JSONResponseDataSetGrid<JasperReportTemplate>((IDataSet<JasperReportTemplate>)reportsDB.getJasperReportTemplateDataSet());
		response.setHandleRESTActions(true, true, true, true, null);
		// Only templates of the configuration reported by JasperReportTemplateManager are listed;
		// POST stamps the same ID on new records so they show up in this grid.
		response.addFilter(new Filter("configId", FilterType.EQUALS, JasperReportTemplateManager.getConfigID()));

		/*
		 * Apply a transformation on the type field so we can put a readable description to the user
		 */
		response.addCalculatedField("typeCalc", new Decode("type", "1,"+messages.get("typeTemplatePath")+",2,"+messages.get("typeTemplateFileBundle")));
		// Gives "true" for templates with a business ID, the internal ones that the checks below
		// protect.
		response.addCalculatedField("readonlyCalc", new AbstractCalcField() {
			@Override public String getOrderByField() { return null; }
			@Override
			public String getValue(Object record, String calcFieldID) {
				return Boolean.toString(StringUtils.isNotBlank(((JasperReportTemplate)record).getBusinessId()));
			}
		});
		/*
		 * Put the list of template files as a calculated field (only for type = "FILE")
		 */
		response.addCalculatedField("ficheirosAssociadosCalc", new AbstractCalcField() {
			@Override public String getOrderByField() { return null; }
			@Override
			public String getValue(Object record, String calcFieldID) {
				// Type 1 with a non-blank path shows that path; otherwise the template's files are
				// listed by name ascending, joined by " | ", with "(P)" after the file the
				// template itself references, e.g. "main.jrxml (P) | logo.png"; with no files the
				// result is an empty string.
				JasperReportTemplate jasperReportTemplate = (JasperReportTemplate)record;

				// Assumes TemplatePath
				String result = "N/A";
				if(jasperReportTemplate.getType().equals(1L) && StringUtils.isNotBlank(jasperReportTemplate.getTemplatePath()))
					result = jasperReportTemplate.getTemplatePath();
				else {
					// Assumes FILE (type 2)
					result = "";
					// getValue cannot throw the checked DataSetException, so it is wrapped in a
					// RuntimeException.
					try {
						List<JasperReportTemplateFile> list = JasperReportTemplateFile.getDataSetInstance().query()
								.equals(JasperReportTemplateFile.FK().jasperReportTemplate().ID(), jasperReportTemplate.getId().toString())
								.sortBy("fileName", SortMode.ASCENDING)
								.asList();

						for(JasperReportTemplateFile jasperReportTemplateFile : list) {
							if(!result.isEmpty())
								result += " | ";
							result += jasperReportTemplateFile.getFileName();
							if(jasperReportTemplate.getJasperReportTemplateFile() != null &&
							   jasperReportTemplateFile.getId().equals(jasperReportTemplate.getJasperReportTemplateFile().getId()))
								result += " (P)";
						}
					} catch (DataSetException e) {
						throw new RuntimeException(e);
					}
				}

				return result;
			}
		});

		/*
		 * POST used for creating new record
		 */
		if(context.getRequest().getRestAction() == RESTAction.POST) {
			// New records are forced into the current configuration, enabled at version 1 and with
			// no business ID, so a template created here does not count as internal.
			Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(context);
			params.put("configId", JasperReportTemplateManager.getConfigID());
			params.put("businessId", null);
			params.put("isEnabled", "true");
			params.put("version", "1");

			RESTfullResponse result = response.getRESTfulExecutor().insert(params);
			response.setActionResponse(result);
			// Parameters are reset only after a successful insert, and only for templates that
			// have a template path.
			if(result.getSuccess()) {
				JasperReportTemplate insertedTemplate = (JasperReportTemplate)result.getData();
				if(StringUtils.isNotBlank(insertedTemplate.getTemplatePath()))
					JasperReportTemplateManager.resetParametersForReport(insertedTemplate);
			}
		}
		else
			/*
			 * PUT/DELETE used to update or delete a record
			 */
			if(context.getRequest().getRestAction() == RESTAction.PUT || context.getRequest().getRestAction() == RESTAction.DELETE) {
				// The stored record is loaded by id so its version and business ID come from the
				// database, not from the request body.
				Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(context);
				JasperReportTemplate currentTemplate = (JasperReportTemplate)reportsDB.getJasperReportTemplateDataSet().get(StringUtils.toStringOrNull(id));
				// PUT raises the stored version by one: null becomes "1" and 3 becomes "4".
				if(context.getRequest().getRestAction() == RESTAction.PUT)
					params.put("version",
							currentTemplate.getVersion() == null ? "1" : String.valueOf(currentTemplate.getVersion()+1));

				boolean isInternalReport = StringUtils.isNotBlank(currentTemplate.getBusinessId());
				// businessId is removed from every update so the request body cannot change
				// whether a template counts as internal.
				params.remove("businessId");

				/*
				 * If it is not an internal report, you can edit the type and parameter
				 */
				if(isInternalReport) {
					// For internal templates the submitted type and template path are dropped,
					// leaving the stored values in place.
					params.remove("type");
					params.remove("templatePath");
				}

				/*
				 * If it is an internal report, one can not delete it from the tool
				 */
				if(context.getRequest().getRestAction() == RESTAction.DELETE && isInternalReport)
					response.setActionResponse(new RESTfullResponse(messages.get("cannotDeleteAnInternalTemplate"), false, null));
			}

		return response;
	}

	/**
	 * This method returns the list of parameter types being used in JasperReports
	 * @return list of types
	 */
	public List<Option<String>> getTemplateParamTypes() {
		// Codes "0", "1" and "2", each labelled by its paramType message.
		List<Option<String>> list = new ArrayList<Option<String>>();

		list.add(new Option<String>("0", messages.get("paramTypeNoLOV")));
		list.add(new Option<String>("1", messages.get("paramTypeStaticLOV")));
		list.add(new Option<String>("2", messages.get("paramTypeSQLLOV")));

		return list;
	}

	/**
	 * This method returns the list of template types being used in JasperReports
	 * @return list of types
	 */
	public List<Option<String>> getTemplateTypes() {
		// Codes "1" and "2" are the type values that typeCalc decodes and that addType defaults
		// to; each option carries a label and a description message.
		List<Option<String>> list = new ArrayList<Option<String>>();

		list.add(new Option<String>("1", messages.get("typeTemplatePath"), messages.get("typeTemplatePathDesc")));
		list.add(new Option<String>("2", messages.get("typeTemplateFileBundle"), messages.get("typeTemplateFileBundleDesc")));

		return list;
	}
}
