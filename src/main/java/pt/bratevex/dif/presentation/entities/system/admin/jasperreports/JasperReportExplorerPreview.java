/*
 * Backs a preview page for Jasper report templates. It finds the template from templateId when one
 * is given. Otherwise it follows listingInstanceID to its listing and uses that listing's
 * template. getTemplate does this lookup for both the parameter list shown on the page and the PDF
 * render, so both work on the same template. The "pdfPreview" document event fills report
 * parameters from request values or their defaults and returns an inline PDF. The
 * "parameterOptions" AJAX event returns the choices for one list-of-values parameter, found by its
 * encrypted id.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jasperreports;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateParam;
import pt.bratevex.dif.dem.managers.impl.model.data.Listing;
import pt.bratevex.dif.dem.managers.impl.model.data.ListingInstance;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.DocumentResponseReportImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ValueOf;
import pt.bratevex.dif.reporting.impl.jasperreports.JasperReportsManager;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.http.JSONUtils;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.CommonUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.collections.CaseInsentiveArrayList;
import pt.bratevex.utils.crypto.exeption.CryptoException;
import pt.bratevex.utils.reporting.ReportExportFormat;
import pt.bratevex.utils.reporting.exception.ReportingException;

@StageDefinition(name="Jasper Report Template Preview", service="jasperreportexplorerservice")
@View(target="internal/admin/JasperReportExplorerPreview.jsp")
@Callback
public class JasperReportExplorerPreview {

	@Context
	protected IDIFContext				context;

	@Parameter(encrypt=true)
	protected Long						jasperReportParameterID;

	@Parameter
	protected Long						listingInstanceID;

	@Parameter
	protected Long						templateId;
	

	@Execute
	public void execute() {
		// The view reads this base URL as the stage result "serverBaseURL".
		context.addStageResult("serverBaseURL", HttpUtils.getBaseURL(context));

 	}
	
	/**
	 * The five left outer joins load the listing and its sorts, columns, filters and users. An
	 * instance still matches when any of these is missing. The id is compared as its string form,
	 * and with no listingInstanceID the method returns null without a query.
	 */
	public ListingInstance getListingInstance() throws DataSetException{
		if (listingInstanceID != null) {
			return (ListingInstance) ListingInstance.getDataSetInstance()
			.query()
			.addJoin(ListingInstance.FK().listing(), JoinType.LEFT_OUTER_JOIN)
			.addJoin(ListingInstance.FK().listingSorts(), JoinType.LEFT_OUTER_JOIN)
			.addJoin(ListingInstance.FK().listingColumns(), JoinType.LEFT_OUTER_JOIN)
			.addJoin(ListingInstance.FK().listingFilters(), JoinType.LEFT_OUTER_JOIN)
			.addJoin(ListingInstance.FK().listingUsers(), JoinType.LEFT_OUTER_JOIN)
			.equals("id", listingInstanceID.toString())
			.singleValue();
		}
		return null;
	}

	
	/**
	 * Returns null when no template can be resolved, so no document is produced.
	 */
	@OnDocument(value="pdfPreview")
	public IDocumentResponse getPDFPreview() throws ReportingException, DataSetException, IOException, DocumentRepositoryException {
		
	    JasperReportTemplate template = getTemplate();
	    if (template == null)
	    		return null;
	    Map<String, Object> params = new HashMap<String, Object>();
	    Object paramValue;
	    // Each value comes from the request parameter "param" plus the parameter's id, else from
	    // its default. Values that are still null are left out of the map. The map is keyed by
	    // getParameterId, not by the numeric id. For example, a param with id 42 and request
	    // param42=10 puts parameterId→"10".
	    for (JasperReportTemplateParam param : template.getJasperReportTemplateParams()) {
	    		paramValue = CommonUtils.nvl(context.getRequest().getParameter("param" + param.getId()), param.getDefaultValue());
	    		if (paramValue != null)
	    			params.put(param.getParameterId(), paramValue);
	    }
		
		// The report runs on the shared repository session and is exported as PDF.
		DocumentResponseReportImpl response = JasperReportsManager.getInstance().executeReportToDocumentResponse(template, DIFRepositoryFactory.getSession(), params, ReportExportFormat.PDF);

		// Inline disposition lets the browser show the PDF in the page instead of downloading it.
		response.setContentDispositionToInline();

		return response;
	}
	
	/**
	 * jasperReportParameterID arrives encrypted, which matches the encoded id built by
	 * JasperReportParameterForUI. The response stays null when the parameter is not found, is not
	 * a list-of-values, or has an options type other than StaticLOV or SQL_LOV.
	 */
	@OnAJAX(value = "parameterOptions")
	public IJSONResponse getParameterOptions() throws UnsupportedEncodingException, CryptoException, DataSetException {
	    JasperReportTemplateParam dbParam = JasperReportTemplateParam.getInstance(jasperReportParameterID);
		JSONResponseDataSetGrid response = null;
	    
	    if (dbParam != null) {
	    		JasperReportParameterForUI param = new JasperReportParameterForUI(dbParam);
	    		
	    		if (param.isLOV()) {
	    			if (ParamTypeCalcField.StaticLOV.equals(dbParam.getParameterOptionsType())) {
						// Static options are stored as a JSON object. Each key becomes the row id
						// and each value its "name". For example, {"A":"Alpha"} gives row A with
						// name Alpha.
						String jsonLOVValues = dbParam.getParameterOptionsList();
						ListDataSet<GenericBeanAttributes> listDataSet = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "id");
						for (Map.Entry<String, Object> entry : JSONUtils.jsonToMap(jsonLOVValues).entrySet())
							listDataSet.insert(entry.getKey(), CollectionUtils.toMap("name", StringUtils.toStringOrNull(entry.getValue())));
						response = new JSONResponseDataSetGrid(listDataSet);
	    			}
	    			else if (ParamTypeCalcField.SQL_LOV.equals(dbParam.getParameterOptionsType())) {
	    				
						// SQL options need at least two result columns. The first is the key and
						// the second the description, whatever the columns are named.
						SQLDataSet sqlDataSet = new SQLDataSet(DIFRepositoryFactory.getSession(), dbParam.getParameterOptionsSql());
					
						CaseInsentiveArrayList fields = sqlDataSet.getAttributeList();
						
						String keyField = (String) fields.get(0);
						String descField = (String) fields.get(1);
						
						sqlDataSet.setIdAttribute(keyField);
	    				
						response = new JSONResponseDataSetGrid((IDataSet) sqlDataSet);
						// The "desc" calculated field copies the second column, so the client
						// always reads the description under the same name.
						response.addCalculatedField("desc", new ValueOf(descField));
						
	    			}
	    		}
	    }
		
		return response;
	}
	
	/**
	 * templateId takes precedence. The listing path is used only when templateId is null, and the
	 * result is null if either path finds nothing.
	 */
	private JasperReportTemplate getTemplate() throws DataSetException {
		JasperReportTemplate template = null;

		if (templateId != null) {
			template = JasperReportsManager.getInstance().getReportTemplate(templateId);
		} else if (listingInstanceID != null) {
			ListingInstance listingInstance = getListingInstance();
			
			if (listingInstance != null) {
			    Listing listing  = listingInstance.getListing();
			    
			    if (listing != null && listing.getJasperReportTemplateId() != null) {
			    		template = JasperReportsManager.getInstance().getReportTemplate(listing.getJasperReportTemplateId());
			    }
			}
		}

		return template;
	}
	
	public List<JasperReportParameterForUI> getTemplateParameters() throws DataSetException, UnsupportedEncodingException, CryptoException {
		List<JasperReportParameterForUI> list = new ArrayList<JasperReportParameterForUI>();
		
		JasperReportTemplate template = getTemplate();
			     
		if (template != null) {
			// Disabled parameters are left out, so they are neither shown nor given an encoded id.
			for (JasperReportTemplateParam jasperReportTemplateParam : template.getJasperReportTemplateParams()) {
				if (jasperReportTemplateParam.isIsEnabled())
					list.add(new JasperReportParameterForUI(jasperReportTemplateParam));
			}
				
			// Sorting by parameter id gives the page a stable order that does not depend on how
			// the collection was loaded.
			list.sort(new Comparator<JasperReportParameterForUI>() {

				@Override
				public int compare(JasperReportParameterForUI o1, JasperReportParameterForUI o2) {
					return o1.getParam().getId().compareTo(o2.getParam().getId());
				}
			});
		}
		    
		return list;
	}
	
	
}
