/*
 * Serves the AJAX and document requests that shared page widgets send to the "difservicesutil"
 * stage: page-container and collapsible-area state, Excel export of grids and charts, job info,
 * multiselect grid filtering, content loading and saving, and file upload. The framework fills the
 * @Parameter fields from the request and the @Context field with the current context, and then
 * calls the handler whose ID the request names. validateRequest, marked @Init, rejects any request
 * without a valid session security token. Several handlers keep UI state as session attributes
 * that other requests read back.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.AddDocumentToRepository;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.ajax.JSONResponseMap;
import pt.bratevex.dif.presentation.documents.DocumentResponseEXCELImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.DocumentDetails;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.EventExecutionUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.chart.ChartDataSeries;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.ChartDefinition;
import pt.bratevex.dif.utils.extensions.cms.ContentItem;
import pt.bratevex.dif.utils.extensions.cms.IContentManager;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.jobs.DIFJobsManager;
import pt.bratevex.dif.utils.jobs.RecurrentJob;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.common.BeanInspector;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "ServicesProxy", service = "difhomeservice", id = "difservicesutil")
@DispatcherMode(authorize = false, authenticate = false)
public class DIFProxyForServicesAJAXRequests {

	public static final String ACTIVE_PAGE_CONTAINER_PANEL_ID  = "activePageContainerPanel";
	public static final String EVENTS_RESULTS_NOT_IN           = "eventsResultsNotIn";

	public static final String EXPORT_TO_EXCEL_DOCUMENT_ID     = "exportToExcel";
	public static final String LOAD_CONTENT_AJAX_ID            = "loadContent";

    /**
     * Values of the "window" parameter that getMultiSelectEvent compares against to choose between
     * an IN and a NOT_IN filter.
     */
    public static final String MULTISELECT_WINDOW_AVAILABLE   = "windowAvailable";
    public static final String MULTISELECT_WINDOW_SELECTED    = "windowSelected";
    public static final String MULTISELECTEVENT               = "multiSelectEvent";

	public static final String TOGGLE_COLLAPSIBLE_AREA_AJAX_ID = "toggleArea";
	public static final String UPDATE_CONTENT_AJAX_ID          = "updateContent";

	@Parameter
	protected Long				 jobID;

	@Parameter
    protected Long				 activeIndex;
    @Parameter
    protected String             areaID;
	@Parameter
    protected String             chartID;
	@Parameter
    protected String             columnDescValue;
	@Parameter
    protected String             columnsDesc;
	@Parameter
    protected String             content;
	@Parameter
    protected String             contentID;
	@Context
    protected IDIFContext        context;
	@Parameter
	@AddDocumentToRepository
	protected DocumentRepositoryEntry file;
	@Parameter
    protected String             idColumn;
	@Parameter
    protected String             jsonResponseID;
	@Parameter
    protected String             pageContainerID;
	@Parameter
    protected String             securityToken;
    @Parameter
    protected Boolean            state;
    @Parameter
    protected String             value;
	@Parameter
    protected String             window;

	/**
	 * Filled lazily by getContentManager, so read it through that method rather than directly.
	 */
	private IContentManager contentManager;

	/**
	 * Stores the selected panel index under a session key built from the container ID, for example
	 * "tabs1" becomes "tabs1pageContainerIndex". Returns false and logs a warning when either
	 * parameter is missing; only the first missing one is reported.
	 */
	@OnAJAX(ACTIVE_PAGE_CONTAINER_PANEL_ID)
	public Boolean activePageContainerPanel() {
		if (pageContainerID != null && activeIndex != null) {
			context.getSession().addAttribute(pageContainerID + "pageContainerIndex", activeIndex);
			return true;
		} else {
			String cause = "Cannot activate Pagecontainer panel: ";
			if (pageContainerID == null) {
				DIFLogger.getLogger().warn(cause + "'pageContainerID' parameter not passed!");
			} else if (activeIndex == null) {
				DIFLogger.getLogger().warn(cause + "'activeIndex' parameter not passed!");
			}
		}
		return false;
	}

	/**
	 * Builds an Excel response either from the AJAX response named by jsonResponseID or from a
	 * chart definition in the session. If neither ID is given, an empty workbook is returned.
	 */
	@SuppressWarnings("unchecked")
	@OnDocument(EXPORT_TO_EXCEL_DOCUMENT_ID)
	public IDocumentResponse exportToExcel() throws ConfigurationException {
		DocumentResponseEXCELImpl excelResponse = new DocumentResponseEXCELImpl("data.xls",true);
		LinkedHashMap<String, String> propertiesMap = null;
		List<? extends Object> data = null;

		LinkedHashMap<String, String> excelHeaders = new LinkedHashMap<String, String>();

		int columns = 0;

		if (jsonResponseID != null) {
			// The REST action is forced to GET while the grid response is fetched, and the
			// caller's action is restored afterwards so later request handling sees it unchanged.
			RESTAction action = context.getRequest().getRestAction();
			context.getRequest().setRestAction(RESTAction.GET);
			IJSONResponse jsonReponse = EventExecutionUtils.getAJAXResponse(jsonResponseID, context);
			context.getRequest().setRestAction(action);

			if (jsonReponse instanceof JSONResponseDataSetGrid) {
				IDEMManager demManager = (IDEMManager) DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);
				// The stage is looked up by the text before the first colon of jsonResponseID, for
				// example "myStage:grid" gives "myStage". Its messages supply the column headers.
				IStageInstance stage = demManager.getStage(jsonResponseID.split(":")[0]).getInstance();
				JSONResponseDataSetGrid<?> dataSetGridResponse = (JSONResponseDataSetGrid<?>) jsonReponse;
				dataSetGridResponse.setHandleRESTActions(true, true, false, false, null);
				dataSetGridResponse.setGeneratePlainTextCalcFields(true);
				// Maps each header description to its field name. Insertion order is the export's
				// column order, and a repeated description keeps only one field.
				propertiesMap = new LinkedHashMap<String, String>();
				String[] fields = dataSetGridResponse.getAttributes();
				excelResponse.setUsePlainText(dataSetGridResponse.getUsePlaintextInExcelExport());

				if (fields == null || fields.length == 0) {
					fields = dataSetGridResponse.getDataSet().getAttributeList().toArray(new String[0]);
				}
				
				JSONObject columnsDescObj = null;
				if(columnsDesc != null){
					columnsDescObj = (JSONObject)JSONSerializer.toJSON(columnsDesc);
				}
				
				// Descriptions sent by the client come first. A dotted name such as "a.b" is
				// looked up under "a_b", and if that key is absent the stage message for the field
				// is used instead.
				for (int i = 0; columnsDescObj != null && i < columnsDescObj.names().size(); i++) {
					String fieldName = columnsDescObj.names().getString(i);
					if (dataSetGridResponse.getFieldsToExcludeFromExport() == null || !dataSetGridResponse.getFieldsToExcludeFromExport().contains(fieldName)) {
						String desc = null;
						if (columnsDescObj != null && columnsDescObj.containsKey(fieldName.replaceAll("\\.", "\\_")))
							desc = columnsDescObj.getString(fieldName.replaceAll("\\.", "\\_"));
						else if(stage.getMessage(fieldName) != null)
							desc = stage.getMessage(fieldName);

						if (desc != null) {
							desc = desc.replace("<br/>", " ").replace("<br />", " ");
							propertiesMap.put(desc, fieldName);
						}
					}
				}

				// Grid attributes, or every dataset attribute if the grid lists none, are added
				// with their stage message as header. They are added only when that description is
				// not already mapped, so client-supplied headers take precedence.
				for (String fieldName : fields) {
					if (dataSetGridResponse.getFieldsToExcludeFromExport() == null || !dataSetGridResponse.getFieldsToExcludeFromExport().contains(fieldName)) {
						String desc = null;
						if (stage.getMessage(fieldName) != null) {
							desc=stage.getMessage(fieldName);
						}
						if (desc != null) {
							if (! propertiesMap.containsKey(desc)) {
								desc = desc.replace("<br/>", " ").replace("<br />", " ");
								if (! propertiesMap.containsKey(desc)) {
									propertiesMap.put(desc, fieldName);
								}
							}
						}
					}
				}

				// Calculated fields are switched to plain-text mode. Their header falls back to
				// the field key when no non-blank description is given.
				if (!dataSetGridResponse.getCalculatedFields().isEmpty()) {
					for(String key: dataSetGridResponse.getCalculatedFields().keySet()){
						((ICalcField)dataSetGridResponse.getCalculatedFields().get(key)).setPlainTextMode(true);
						if (dataSetGridResponse.getFieldsToExcludeFromExport() == null || !dataSetGridResponse.getFieldsToExcludeFromExport().contains(key)) {
						String desc = null;
						if(columnsDescObj != null && columnsDescObj.containsKey(key)){
							desc = columnsDescObj.getString(key);
						}
						if(desc != null){
							desc = desc.replace("<br/>", " ").replace("<br />", " ");
						}
						propertiesMap.put(StringUtils.isNotBlank(desc)?desc:key,key);
					}
					}
				}
				data = (List<?>)jsonReponse.getResponse(context).get("result");
				excelHeaders = dataSetGridResponse.getExcelHeaders();
			}

			// Non-grid responses reach this point with data still null, so their raw result list
			// is used instead.
			if (data == null) {
				data = jsonReponse.getRawData(context).getResults();
			}

			LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

			// For a non-grid response excelHeaders stays empty, so this loop does nothing and the
			// null propertiesMap is never touched. A matching entry is removed and re-added with
			// the header's value as key and the old key as value, which also moves it to the end
			// of the column order. Each key containing "excelEmptyLineDesignator" writes an empty
			// row first.
			for (Map.Entry<String,String> excelHeaderEntry : excelHeaders.entrySet()) {
				if (propertiesMap.containsKey(excelHeaderEntry.getKey())) {
					propertiesMap.remove(excelHeaderEntry.getKey());
          propertiesMap.put(excelHeaderEntry.getValue(), excelHeaderEntry.getKey());
				}
				if(excelHeaderEntry.getKey().contains("excelEmptyLineDesignator")){
					headers.put("","");
					excelResponse.getDocument().addData(headers);
					headers = new LinkedHashMap<String, String>();
				}
			}

			excelResponse.getDocument().addData(headers);

			// Column count is the number of mapped headers, or otherwise the attribute count of
			// the first row (0 for an empty list). It drives the auto-sizing at the end.
			if (data != null) {
				if (propertiesMap != null) {
					columns = propertiesMap.size();
					excelResponse.getDocument().addData(data, propertiesMap);
				} else {
					columns = data.isEmpty() ? 0 : BeanInspector.getAttributeValues(data.get(0)).size();
					excelResponse.getDocument().addData(data);
				}
			}
		}
		else if (chartID != null) {
			// The chart definition is read from the session under the lowercased chart ID. Each
			// data series becomes its own sheet, named by its key, and adds one to the column
			// count.
			ChartDefinition chartdefinition = (ChartDefinition) context.getSession().getAttribute(chartID.toLowerCase());
			if (chartdefinition != null) {
				for (Map.Entry<String, ChartDataSeries> entry : chartdefinition.getDataSeries().entrySet()) {
					columns++;
					excelResponse.getDocument().addSheet(entry.getKey()).addData((Map<?, ?>) entry.getValue());
				}
			}
		}

		// Only the first sheet's columns 0 to columns-1 are auto-sized.
		for (int i=0;i<columns;i++){
			excelResponse.getDocument().getWorkbook().getSheetAt(0).autoSizeColumn((short)i);
		}
		return excelResponse;
	}

	/**
	 * Resolves the content manager from the IoC registry on first use and reuses it for the rest
	 * of this instance's life.
	 */
	private IContentManager getContentManager() {
		if (contentManager == null) {
			contentManager = (IContentManager) DIFIoCRegistry.getRegistry().getImplementation(IContentManager.class);
		}
		return contentManager;
	}

	@SuppressWarnings("unchecked")
	@OnAJAX("getJobInfo")
	public JSONResponseMap getJobInfo() throws ConfigurationException {
		// Returns null when the session has no access to the job, so the client gets no job data.
		if(DIFJobsManager.hasJobAccessForSession(context.getSession(), jobID)){

			JSONResponseMap result = new JSONResponseMap();
			RecurrentJob job = DIFJobsManager.getJobs().get(jobID);
			result.put("id", job.getJobID());
			result.put("name", job.getJobName());
			result.put("appName", job.getAppName());
			result.put("description", job.getDescription());
			result.put("type", job.getJobType());
			result.put("active", job.isActive());
			result.put("runTimeOfDay", job.getRunTimeOfDay()==null?null:job.getRunTimeOfDay().asString());
			// The interval is stored in seconds and converted to milliseconds for formatting, for
			// example 90 becomes 90000.
			result.put("runIntervalInSeconds", DateUtils.getTimePassedAsFormattedString(job.getRunIntervalInSeconds()*1000, true));
			result.put("totalExecutions", job.getTotalExecutions());
			result.put("lastRunDate", job.getLastRunDate()==null?null:DateUtils.simpleDateTimeToString(job.getLastRunDate()));
			result.put("log", job.getExecutionLog());

			return result;
		}
		return null;
	}

	/**
	 * ID: "multiSelectEvent"
	 * This ID is on group of AJAXS method for multiselect widget
	 * @return IJSONResponse
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@OnAJAX(MULTISELECTEVENT)
	public IJSONResponse getMultiSelectEvent()
	{
		// Starts as an empty grid so that the early return below still sends a valid grid
		// response.
		IJSONResponse response = new JSONResponseGrid();
		//Dont execute this event for windows with empty values
		//it happens after the multiselect is updated
		if(StringUtils.isNotBlank(window) && window.equals(MULTISELECT_WINDOW_SELECTED) && StringUtils.isBlank(value)){
			return response;
		}

		if (jsonResponseID != null) {
			response = EventExecutionUtils.getAJAXResponse(jsonResponseID, context);
			JSONResponseDataSetGrid dataSetGridResponse = (JSONResponseDataSetGrid) response;

			// Without a value, an ID column and a window, no ID or LIKE filter is added, but the
			// mandatory sort below still applies.
			if (StringUtils.isNotBlank(value) && StringUtils.isNotBlank(idColumn) && StringUtils.isNotBlank(window)) {

				String valueContent = "";
				String[] contentSplited = value.split(",");

				// Each comma-separated value is single-quoted with embedded quotes doubled, and
				// the trailing comma is then cut. For example "a,b'c" becomes 'a','b''c'.
				for (String value : contentSplited) {
					valueContent += "'" + value.replace("'", "''") +"'," ;
				}
				valueContent = valueContent.substring(0, valueContent.length() - 1);

				if (window.equals(MULTISELECT_WINDOW_SELECTED)) {
					dataSetGridResponse.addFilter(new Filter(idColumn, FilterType.IN, valueContent));
				}
				else if (window.equals(MULTISELECT_WINDOW_AVAILABLE)) {
					dataSetGridResponse.addFilter(new Filter(idColumn, FilterType.NOT_IN, valueContent));
				}

				// columnsDesc is used here as a column name: it is matched with LIKE against
				// columnDescValue and is also the descending sort column below.
				if(StringUtils.isNotBlank(columnsDesc) && StringUtils.isNotBlank(columnDescValue)){
					dataSetGridResponse.addFilter(new Filter(columnsDesc, FilterType.LIKE ,columnDescValue));
				}
			}

			if(StringUtils.isNotBlank(columnsDesc)){
				dataSetGridResponse.addMandatorySort(new Sort(SortMode.DESCENDING, columnsDesc));
			}
		}

		return response;
	}

	/**
	 * A null token is rejected without asking the session. Any other token is checked by the
	 * session's own validation.
	 */
	public boolean isValidSecurityID(IDIFContext context, String securityToken)
	{
		return (securityToken == null ? false : context.getSession().isValidSecurityToken(securityToken));
	}

	/**
	 * Returns the text of the content item with the requested ID, fetched for the current session
	 * user.
	 */
	@OnAJAX(LOAD_CONTENT_AJAX_ID)
	public String loadContent() throws Exception {
		ContentItem contentItem;
		contentItem = getContentManager().getContentById(contentID, context.getSession().getUser());

		return contentItem.getContent();
	}

	@OnAJAX(TOGGLE_COLLAPSIBLE_AREA_AJAX_ID)
	public Boolean toggleCollapsibleArea() {
		if (areaID != null && state != null) {
			context.getSession().addAttribute(areaID + "AreaState", state);
			return true;
		} else {
			String cause = "Cannot toggle area: ";
			if (areaID == null) {
				DIFLogger.getLogger().warn(cause + "'areaID' parameter not passed!");
			} else if (state == null) {
				DIFLogger.getLogger().warn(cause + "'stage' parameter not passed!");
			}
		}
		return false;
	}

	/**
	 * Reads the item for the given user, replaces its text, saves it through the content manager
	 * and returns the item the manager returns from the update.
	 */
	public ContentItem updateContent(String contentID, IDIFUser user, String content) throws Exception {
		ContentItem contentItem = getContentManager().getContentById(contentID, user);

		contentItem.setContent(content);
		contentItem = getContentManager().updateContent(contentItem);

		return contentItem;
	}

	/**
	 * Returns true whenever updateContent completes; any failure reaches the caller as an
	 * exception instead of false.
	 */
	@OnAJAX(UPDATE_CONTENT_AJAX_ID)
	public Boolean updateContentAjax() throws Exception {
		this.updateContent(contentID, context.getSession().getUser(), content);
		return new Boolean(true);
	}

	@OnAJAX("uploadComponentBackEndService")
	public DocumentDetails uploadDocument() throws DocumentRepositoryException {

		DocumentDetails details = new DocumentDetails(file);

		return details;
	}

	@Init
	protected void validateRequest() throws Exception
	{
		if (!this.isValidSecurityID(this.context, this.securityToken)) {
			throw new Exception("The request must have a valid secure token!");
		}
  }
}
