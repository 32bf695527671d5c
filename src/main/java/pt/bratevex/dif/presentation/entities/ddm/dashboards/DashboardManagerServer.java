/*
 * Serves the dashboard editor and viewer over AJAX and document requests. It lists, creates,
 * copies, edits and deletes areas, indicators and indicator filters, returns indicator data as
 * JSON or as an Excel sheet, and checks ad-hoc indicator SQL. Each handler reads its inputs from
 * the annotated parameter fields and, apart from templates, profiles, user groups and editor help,
 * resolves the area through the active DDM session profile using managerID and areaID before it
 * touches indicators. Changes are written either through the DashboardManager instance for
 * managerID or through the injected persistence manager, which is used only when it reports itself
 * available. Listed areas and indicators pass the same visibility rule, which depends on
 * editorMode and configurationID.
 */
package pt.bratevex.dif.presentation.entities.ddm.dashboards;

import com.google.inject.Inject;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.dataminer.DDMConfiguration;
import pt.bratevex.dif.dataminer.definition.Area;
import pt.bratevex.dif.dataminer.definition.ChartType;
import pt.bratevex.dif.dataminer.definition.DashboardManager;
import pt.bratevex.dif.dataminer.definition.DashboardSQLTemplateData;
import pt.bratevex.dif.dataminer.definition.Filter;
import pt.bratevex.dif.dataminer.definition.FilterType;
import pt.bratevex.dif.dataminer.definition.IDashboardPersistence;
import pt.bratevex.dif.dataminer.definition.IIndicator;
import pt.bratevex.dif.dataminer.definition.IIndicator.INDICATOR_ORIGINS;
import pt.bratevex.dif.dataminer.session.IDDMSession;
import pt.bratevex.dif.dataminer.session.IDDMUserProfile;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.InjectDDMSession;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.ajax.JSONResponseMap;
import pt.bratevex.dif.presentation.documents.DocumentResponseEXCELImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.AbstractIndicator;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats.IndicatorSQL;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.common.AttributeDefinition;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.NumericUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Each handler is chosen by the action name in its OnAJAX or OnDocument annotation and takes its
 * inputs from the annotated fields below.
 */
@StageDefinition(name = "DashboardManagerServer Viewer", service = "DashboardService")
@View(target = "ddm/user/dashboards/dashboard.jsp")
public class DashboardManagerServer {

	/**
	 * Identifier of the area a request works on, looked up in the map that the active profile's
	 * getAreas returns for managerID.
	 */
	@Parameter
	protected String			areaID;

	/**
	 * Target area for copyIndicator; it is resolved from the same manager's areas as areaID.
	 */
	@Parameter
	protected String			destinationAreaID;

	/**
	 * When set, an area or indicator with a non-blank visibleFor list is shown only if that
	 * comma-separated list contains this value.
	 */
	@Parameter
	protected String			configurationID;

	@Context
	protected IDIFContext		context;

	@Parameter
	protected String			dashboardID;

	/**
	 * Saves area and indicator edits. Each use is guarded by isAvailable, so edits still change
	 * the objects in memory when no persistence layer is present.
	 */
	@Inject
	protected IDashboardPersistence	dashboardPersistenceManager;

	/**
	 * Gives access to the active profile, through which the handlers resolve areas for the current
	 * HTTP session.
	 */
	@InjectDDMSession
	protected IDDMSession		ddmSession;

    /**
     * Defaults to false. When true, the area and indicator lists skip the visibility check and
     * also include hidden items.
     */
    @Parameter(defaultValue = "false")
	protected Boolean			editorMode;

	/**
	 * Filter identifier for the LOV lookup, compared without regard to case.
	 */
	@Parameter
	protected String			filterID;

	/**
	 * Supplies the group list for the usergroups combo box.
	 */
	@Inject
	protected IIdentityManager	identityManager;

	@Parameter
	protected String			indicatorID;

	@Parameter
	protected Long				limitTopRecords;

	/**
	 * Key for both DashboardManager.getInstance and the profile's getAreas lookup. A blank value
	 * makes the create, copy and delete handlers throw.
	 */
	@Parameter
	protected String			managerID;

	/**
	 * Raw SQL typed in the editor, which testDDMIndicator checks and samples.
	 */
	@Parameter
	protected String			sqlQuery;

	/**
	 * Localised messages. The handlers read the keys inexistantIndicator, noEditAccessToIndicator,
	 * invalidFilters, securityError and indicatorQueryMustHaveAllMandatoryColumns.
	 */
	@InjectMessages
	Map<String, String>			stageMessages;
	
	/**
	 * Copies an indicator from areaID into destinationAreaID under a fresh custom ID and returns
	 * that ID. managerID, areaID, destinationAreaID and indicatorID must all be non-blank, and
	 * both areas and the source indicator must resolve; otherwise a BusinessException is thrown.
	 */
	@OnAJAX("copyindicator")
	public String copyIndicator() throws BusinessException, IllegalAccessException, InstantiationException {

		if(StringUtils.isNotBlank(managerID) && StringUtils.isNotBlank(areaID) && StringUtils.isNotBlank(destinationAreaID) && StringUtils.isNotBlank(indicatorID)) {
			
			Area sourceArea = ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).get(areaID);
			Area destinationArea = ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).get(destinationAreaID);
			if (sourceArea != null && destinationArea != null) {
				
				IIndicator sourceIndicator = sourceArea.getIndicators().get(indicatorID);
				// The ID is derived from the user-origin indicators already in the destination
				// area, so the copy takes the next number after the highest one used there.
				String destinationIndicatorID = getNewIndicatorAutoGeneratedID(destinationArea);
				if(sourceIndicator != null) {
					
					//Clone the indicator on the destination area
					IIndicator newIndicator = DashboardManager.getInstance(managerID).copyIndicator(sourceIndicator, destinationArea, destinationIndicatorID);
					// Marking the copy as user-origin is what lets deleteIndicator remove it later
					// and lets getNewIndicatorAutoGeneratedID count its number.
					newIndicator.setOrigyn(INDICATOR_ORIGINS.USER);
					
					//Add it to the destination area and save it
					( (Area) DashboardManager.getInstance(managerID).getAreas().get(destinationAreaID)).addIndicator(newIndicator);
					// The copy is first added to the area that the DashboardManager for managerID
					// holds under destinationAreaID, and only then is it persisted.
					DashboardManager.getInstance(managerID).saveIndicatorConfigurationToPersistenceLayer(newIndicator);
					return destinationIndicatorID;
				}
			}
		}
		throw new BusinessException("Invalid operation requested. You are not allowed to copy the indicator "+indicatorID);
	}
	
	/**
	 * Creates a placeholder SQL indicator in areaID, stores its generated ID in the indicatorID
	 * field and returns it. Throws a BusinessException when managerID or areaID is blank or the
	 * area does not resolve.
	 */
	@OnAJAX("createindicator")
	public String createIndicator() throws BusinessException {
		
		if(StringUtils.isNotBlank(managerID) && StringUtils.isNotBlank(areaID)) {
			
			Area area = ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).get(areaID);
			//Get the data source found in the first indicator of the area
			String dataSource = null;
			// An empty area, or one whose first indicator is not an IndicatorSQL, leaves the data
			// source null.
			if(area != null && !area.getIndicators().isEmpty()) {
				IIndicator firstIndicator = area.getIndicators().values().iterator().next();
				if(firstIndicator instanceof IndicatorSQL) {
					dataSource = ((IndicatorSQL) firstIndicator).getDataSourceDescription();
				}
			}
			if(area != null) {
				
				IndicatorSQL newIndicator = new IndicatorSQL();
				indicatorID = getNewIndicatorAutoGeneratedID(area);
				// The template query returns exactly the id, key, desc and value columns that
				// testDDMIndicator requires, so a new indicator passes that column check before it
				// is edited.
				StringBuffer indicatorSQLBuffer = new StringBuffer();
				indicatorSQLBuffer.append("select 1 \"id\",\n");
				indicatorSQLBuffer.append("       2 \"key\",\n");
				indicatorSQLBuffer.append("       3 \"desc\",\n");
				indicatorSQLBuffer.append("       4 \"value\"\n");
				indicatorSQLBuffer.append("from   dual\n");
				newIndicator = new IndicatorSQL(indicatorID, "New indicator", dataSource, indicatorSQLBuffer.toString());
				newIndicator.setDescription("New indicator");
				newIndicator.addSeries(ChartType.COLUMN, "Total", "Total");
				newIndicator.setLegend(true);
				newIndicator.setyAxisTitle("Values");
				newIndicator.setDescriptionTitle("Categories");
				// Defaults: one column series titled Total, a legend, the axis titles Values and
				// Categories, and at most ten top records.
				newIndicator.setLimitTopRecords(10);
				newIndicator.setGroupTitle("New");
				newIndicator.setOrigyn(INDICATOR_ORIGINS.USER);
				
				// Added to the session profile's area and to the area the DashboardManager holds
				// under areaID, then persisted through the manager.
				area.addIndicator(newIndicator);
				
				( (Area) DashboardManager.getInstance(managerID).getAreas().get(areaID)).addIndicator(newIndicator);
				DashboardManager.getInstance(managerID).saveIndicatorConfigurationToPersistenceLayer(newIndicator);
				return indicatorID;
			}
		}
		throw new BusinessException("Must select an area to create the indicator on.");
	}
	
	/**
	 * Deletes a user-origin indicator from the persistence layer and then from the area's
	 * indicator map, and returns true. An indicator of any other origin, an area or indicator that
	 * does not resolve, or a blank managerID, areaID or indicatorID ends in a BusinessException.
	 */
	@OnAJAX("deleteindicator")
	public Boolean deleteIndicator() throws BusinessException {
		
		if(StringUtils.isNotBlank(managerID) && StringUtils.isNotBlank(areaID) && StringUtils.isNotBlank(indicatorID)) {
			
			Area area = ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).get(areaID);
			String dataSource = null;
			if(area != null) {
				
				IIndicator indicatorToDelete = area.getIndicators().get(indicatorID);
				if(indicatorToDelete != null && indicatorToDelete.getOrigyn().equals(INDICATOR_ORIGINS.USER)) {
					
					// Persistence removal runs first, so if it throws, the indicator stays in the
					// in-memory map.
					DashboardManager.getInstance(managerID).removeIndicatorFromPersistenceLayer(indicatorToDelete);
					area.getIndicators().remove(indicatorID);
					return true;
				}
			}
		}
		throw new BusinessException("Invalid operation requested. You are not allowed to delete the indicator "+indicatorID);
	}
	

	/**
	 * Asks the indicator to reload its data and reports the outcome in a map instead of throwing.
	 * success is also true when the area or indicator is not found, because those cases skip
	 * refreshData without error; any exception gives success false with its message under
	 * errorMessage.
	 */
	@OnAJAX("indicatorRefresh")	
	public Map<String, Object> executeDDMIndicatorRefresh() {

		Map<String, Object> result = new HashMap<String, Object>();
		try {
			Area area = ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).get(areaID);
			IIndicator indicator = null;
			if (area != null) {
				indicator = area.getIndicators().get(indicatorID);
			}
			if (indicator != null) {
				indicator.refreshData();
			}
            result.put("success", true);
		}
		catch (Exception e) {
			result.put("success", false);
			result.put("errorMessage", e.getMessage());
		}
	
		return result;		
	}	
	
	/**
	 * Lists the manager's areas as a grid or, on a PUT, updates one area's restrictions and
	 * visibility. The calculated fields defaultGroupsToRestrict and defaultProfilesToRestrict are
	 * added to the returned records.
	 */
	@OnAJAX("areas")
	public IJSONResponse getDDMAreas() throws BusinessException, ConfigurationException {

		JSONResponseGrid response = new JSONResponseGrid();

		String[] fields = "id,title,visible,visibleFor".split(",");
		response.addCalculatedField("defaultGroupsToRestrict", new DDMAreaGroupsCalcField());
		response.addCalculatedField("defaultProfilesToRestrict", new DDMAreaProfilesCalcField());
		// PUT path: the body's id selects the area. An unknown id returns a failed action
		// response, and a known area in a non-admin profile raises a security BusinessException
		// that carries the context and the area.
		if (context.getRequest().getRestAction() == RESTAction.PUT) {
			Map<String, String> attrs = response.getBeanAttributesFromJSONRequestBody(context);
			Area area = ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).get(StringUtils.toStringOrNull(attrs.get("id")));
			if (area == null) {
				response.setActionResponse(new RESTfullResponse("Inexistant area!", false, null));
			}
			else {
				if (!ddmSession.getActiveProfile().isAdminMode()) {
					BusinessException exception =
						new BusinessException("Security exception: The Area is not authorized as editable for the current session!");
					exception.addToExceptionContext(context).addToExceptionContext("Area", area);
					throw exception;
				}
				// Group and profile lists arrive comma-separated, so "g1,g2" becomes the list [g1,
				// g2]. A key missing from the body leaves the current list as it is.
				if (attrs.containsKey("defaultGroupsToRestrict")) {
					area.setDefaultGroupsToRestrict(Arrays.asList(attrs.get("defaultGroupsToRestrict").split(",")));
				}
				if (attrs.containsKey("defaultProfilesToRestrict")) {
					area.setDefaultProfilesToRestrict(Arrays.asList(attrs.get("defaultProfilesToRestrict").split(",")));
				}
				if (StringUtils.isNotBlank(attrs.get("visible"))) {
					area.setVisible(Boolean.parseBoolean(attrs.get("visible")));
				}
				// Unlike the other attributes, visibleFor is assigned from the body without any
				// check, so it receives null when the key is absent.
				area.setVisibleFor(attrs.get("visibleFor"));
				if (this.dashboardPersistenceManager.isAvailable()) {
					this.dashboardPersistenceManager.saveAreaConfiguration(area);
				}
				response.setActionResponse(new RESTfullResponse(true, area));
			}
		}
		else {
			// GET with filterIndicatorsForProfiles: an area is listed only if it passes the
			// visibility rule (or editorMode is on) and at least one of its indicators has a
			// filter bound to one of the given profile IDs.
			String filterIndicatorsForProfiles = StringUtils.toStringOrNull(context.getRequest().getParameter("filterIndicatorsForProfiles"));
			if (StringUtils.isNotBlank(filterIndicatorsForProfiles)) {
				List<String> profiles = Arrays.asList(filterIndicatorsForProfiles.split(","));
				List<Area> filteredAreas = new ArrayList<Area>();
				for (Area area : ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).values()) {
					boolean addArea = false;
					List<String> visibleForItems = Arrays.asList(StringUtils.nvl(area.getVisibleFor(), "").split(","));
					// Visibility rule: the area must be visible, and either no configurationID was
					// sent, or visibleFor is blank, or visibleFor lists configurationID. With
					// visibleFor "a,b", a configurationID of "b" shows the area and "c" hides it.
					boolean visible = area.isVisible() && (StringUtils.isBlank(this.configurationID) || StringUtils.isBlank(area.getVisibleFor()) || visibleForItems.contains(this.configurationID));
					if (this.editorMode || visible) {
						for (IIndicator indicator : area.getIndicators().values()) {
							for (Filter filter : indicator.getFilters()) {
								// The inner break stops at the first matching filter; the outer
								// break then stops scanning the area's remaining indicators.
								if (StringUtils.isNotBlank(filter.getBindToProfileID()) && profiles.contains(filter.getBindToProfileID())) {
									addArea = true;
									break;
								}
							}
							if (addArea) {
								break;
							}
						}
					}
					if (addArea) {
						filteredAreas.add(area);
					}
				}
				response.setRecords(filteredAreas, "id", fields);
			}
			else {
				// GET without a profile list: only the visibility rule decides, and editorMode
				// bypasses it.
				List<Area> filteredAreas = new ArrayList<Area>();
				for (Area area : ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).values()) {
					List<String> visibleForItems = Arrays.asList(StringUtils.nvl(area.getVisibleFor(), "").split(","));
					boolean visible = area.isVisible() && (StringUtils.isBlank(this.configurationID) || StringUtils.isBlank(area.getVisibleFor()) || visibleForItems.contains(this.configurationID));
					boolean addArea = this.editorMode || visible;
					if (addArea) {
						filteredAreas.add(area);
					}
				}
				response.setRecords(filteredAreas, "id", fields);
			}
		}

		return response;
	}

	/**
	 * Lists the dashboards of areaID with their template and indicator list. An unknown area gives
	 * an empty grid, not an error.
	 */
	@OnAJAX("dashboards")
	public IJSONResponse getDDMDashboards() throws ConfigurationException {

		JSONResponseGrid response = new JSONResponseGrid();

		String[] fields = "id,areaID,title,template,indicatorList".split(",");

		Area area = ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).get(areaID);
		if (area != null) {
			response
					.setRecords(
				new ArrayList(area.getDashBoards().values()),
				"id", fields);
		}

		return response;
	}

	/**
	 * Returns the indicator's own JSON data, or null when areaID or indicatorID is missing or does
	 * not resolve. The lookup is cast to AbstractIndicator, so any indicator served here must
	 * extend it.
	 */
	@OnAJAX("indicatorData")
	public IJSONResponse getDDMIndicatorData() throws Exception {

		if(areaID != null && indicatorID != null) {
			
			DIFLogger.getLogger().debug("Get data for indicator: " + indicatorID);
			Area area = ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).get(areaID);
			if(area != null) {
				
				AbstractIndicator indicator = (AbstractIndicator) area.getIndicators().get(indicatorID);
				if(indicator != null) {
					
					return indicator.getData(context, null);
				}
			}
		}
		
		return null;
	}

	/**
	 * Builds a data.xls download of an indicator's data by reusing getDDMIndicatorData, and throws
	 * a BusinessException when that returns null.
	 */
	@SuppressWarnings("unchecked")
	@OnDocument("indicatorDataExcel")
	public IDocumentResponse getDDMIndicatorDataInEXCEL() throws Exception {

		IJSONResponse indicatorData = getDDMIndicatorData();
		if (indicatorData == null) {
			throw new BusinessException("Inexistant indicator!");
		}
		List<GenericBeanAttributes> data = (List<GenericBeanAttributes>) indicatorData.getRawData(context).getResults();
		IIndicator indicator = ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).get(areaID).getIndicators().get(indicatorID);
		// Column order is a blank first column, key, desc, then one value field per series in
		// series order. With two series the array holds five entries.
		String[] attrs = new String[3 + indicator.getSeries().size()];
		attrs[0] = "";
		attrs[1] = "key";
		attrs[2] = "desc";
		for (short i = 0; i < indicator.getSeries().size(); i++) {
			attrs[3 + i] = indicator.getSeries().get(i).getValueField();
		}
		DocumentResponseEXCELImpl excelResponse = new DocumentResponseEXCELImpl("data.xls");
		// Two empty objects are written before the data, and the header row is then created at
		// sheet row index 1.
		excelResponse.getDocument().addObject("");
		excelResponse.getDocument().addObject("");
		excelResponse.getDocument().addData(data, Arrays.asList(attrs));
		HSSFWorkbook workbook = ((DocumentResponseEXCELImpl) excelResponse).getDocument().getWorkbook();
		HSSFSheet sheet = workbook.getSheetAt(0);
		HSSFCellStyle style = workbook.createCellStyle();
		style.setBorderBottom(BorderStyle.THIN);
		HSSFRow titleRow = sheet.createRow(1);
		// Header cells go in column 1 (the fixed label Id), column 2 (the indicator's description
		// title) and column 3 + i for each series' unit name, each with a thin bottom border.
		HSSFCell cell = titleRow.createCell((short) 1);
		cell.setCellStyle(style);
		cell.setCellValue(new HSSFRichTextString("Id"));
		cell = titleRow.createCell((short) 2);
		cell.setCellStyle(style);
		cell.setCellValue(new HSSFRichTextString(indicator.getDescriptionTitle()));
		// Column 0 is fixed at 1000, which POI counts in 1/256ths of a character width. The other
		// columns are auto-sized after their header text is set.
		sheet.setColumnWidth((short) 0, (short) 1000);
		sheet.autoSizeColumn((short) 1);
		sheet.autoSizeColumn((short) 2);
		for (short i = 0; i < indicator.getSeries().size(); i++) {
			cell = titleRow.createCell((short) (3 + i));
			cell.setCellStyle(style);
			cell.setCellValue(new HSSFRichTextString(indicator.getSeries().get(i).getUnitName()));
			sheet.autoSizeColumn((short) (3 + i));
		}

		return excelResponse;
	}

	/**
	 * Returns the values for one filter of an indicator. The first filter whose ID matches
	 * filterID without regard to case decides the result, which comes from the first source
	 * present: a filter dataset, fixed LOV items, then an LOV SQL query. A matching filter with
	 * none of these sources, or no match at all, gives null.
	 */
	@OnAJAX("indicatorFilterLOVData")
	public IJSONResponse getDDMIndicatorFilterLOVData() throws SQLException, PropertyVetoException {

		if(areaID != null && indicatorID != null && filterID != null) {
			
			Area area = ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).get(areaID);
			IIndicator indicator = null;
			if(area != null) {
				indicator = area.getIndicators().get(indicatorID);
			}
			if ((area != null) && (indicator != null)  && (filterID != null)) {
				for (Filter filter : indicator.getFilters()) {
					if (filter.getId().equalsIgnoreCase(filterID)) {
						if (filter.getFilterDataset() != null) {
							JSONResponseDataSetComboBox<IBeanAttributes> response = new JSONResponseDataSetComboBox<IBeanAttributes>(
								filter.getFilterDataset(), filter.getDataSetDescField());
							return response;
						}
						else if (filter.getLovItems() != null) {
							JSONResponseComboBox response = new JSONResponseComboBox();
							response.setRecords(filter.getLovItems());
							return response;
						}
						else if (filter.getLovQuerySQL() != null) {
							// The LOV query runs on the area's connection from the repository
							// session factory with the Oracle dialect. It is labelled by its value
							// column, and sorting is turned off so the query's own row order is
							// kept.
							SQLDataSet dataSet =
								new SQLDataSet(area.getConnection(DIFRepositoryFactory.getSession().getSessionFactory()), filter.getLovQuerySQL(),
									SQLDialect.ORACLE);
							JSONResponseDataSetComboBox<GenericBeanAttributes> response = new JSONResponseDataSetComboBox<GenericBeanAttributes>(
								dataSet, "value");
							response.setNoSort(true);
							return response;
						}
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Handles an indicator's filters: POST adds one, PUT updates and DELETE removes the filter
	 * whose ID equals the body's id, and any other action lists them. The indicator must resolve
	 * and grant edit access to the current session; otherwise a failed action response with the
	 * matching stage message is returned.
	 */
	@OnAJAX("indicatorFilter")
	public IJSONResponse getDDMIndicatorFilters() throws BusinessException, ConfigurationException {

		JSONResponseGrid response = new JSONResponseGrid(context);

		String[] fields =
			"id,title,description,type,filterSQLTemplate,lovQuerySQL,defaultValue,bindToProfileID,dataSetDescField,lovItems".split(",");
		Area area = ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).get(areaID);
		IIndicator indicator = null;
		if (area != null) {
			indicator = area.getIndicators().get(indicatorID);
		}
		if (indicator == null) {
			response.setActionResponse(new RESTfullResponse(this.stageMessages.get("inexistantIndicator"), false, null));
		}
		else if (!indicator.hasEditAccessToIndicator(context.getSession())) {
			response.setActionResponse(new RESTfullResponse(this.stageMessages.get("noEditAccessToIndicator"), false, null));
		}
		else {
			if ((context.getRequest().getRestAction() == RESTAction.POST)) {
				Map<String, String> attrs = response.getBeanAttributesFromJSONRequestBody(context);
				// A new filter starts as TEXT with no ID or title and then takes every value from
				// the request body through setValues.
				Filter newFilter = new Filter(null, FilterType.TEXT, null, null, null);
				newFilter.setValues(attrs);
				indicator.getFilters().add(newFilter);
				response.setActionResponse(new RESTfullResponse(true, newFilter));
			}
			else if ((context.getRequest().getRestAction() == RESTAction.PUT) || (context.getRequest().getRestAction() == RESTAction.DELETE)) {
				Map<String, String> attrs = response.getBeanAttributesFromJSONRequestBody(context);
				Filter desiredFilter = null;
				for (Filter filter : indicator.getFilters()) {
					if (filter.getId().equals(attrs.get("id"))) {
						desiredFilter = filter;
						break;
					}
				}
				if (desiredFilter == null) {
					response.setActionResponse(new RESTfullResponse("Cannot find desired Filter", false, null));
					return response;
				}
				else if (context.getRequest().getRestAction() == RESTAction.DELETE) {
					// DELETE answers with the removed filter, while PUT continues below and
					// updates the found filter in place.
					indicator.getFilters().remove(desiredFilter);
					response.setActionResponse(new RESTfullResponse(true, desiredFilter));
					return response;
				}
				desiredFilter.setValues(attrs);
				response.setActionResponse(new RESTfullResponse(true, desiredFilter));
				return response;
			}
			else {
				response.setRecords(indicator.getFilters(), "id", fields);
			}
		}

		return response;
	}

	/**
	 * Lists an area's indicators as a grid or, on a PUT, updates one indicator's settings and
	 * persists them when persistence is available. When areaID does not resolve, the grid holds no
	 * records.
	 */
	@OnAJAX("indicators")
	public IJSONResponse getDDMIndicators() throws BusinessException, ConfigurationException {

		JSONResponseGrid response = new JSONResponseGrid(context);

		String[] fields =
			"id,title,description,groupTitle,chartTypes,descriptionTitle,legend,chartMode,hasTotalField,unitNames,unitDescriptions,valueFields,unitSuffix,filters,xAxisTitle,yAxisTitle,limitTopRecords,dataSourceDescription,materializedViews,timeKeys,useMinutes,autoRefreshInterval,hideMarkers,maxValue,querySQL,editable,visible,visibleFor,position,groupPosition,gridColumns,yAxisTitleRight,maxValueRight"
				.split(",");
		// The values property of each Filter is left out when the filters are serialized.
		response.addClassExclusions(Filter.class, Arrays.asList("values".split(",")));
		response.addCalculatedField("restrictToGroups", new DDMIndicatorGroupsCalcField());
		response.addCalculatedField("restrictToProfiles", new DDMIndicatorProfilesCalcField());
		response.addCalculatedField("yAxisFieldsRight", new AbstractCalcField() {

			@Override
			public String getOrderByField() {
				return null;
			}

			// Exposes the right-axis fields as one comma-separated string, or null when the list
			// is null or empty.
			@Override
			public String getValue(Object record, String calcFieldID) {
				IIndicator indicator = (IIndicator) record;
				return (indicator.getyAxisFieldsRight() != null && !indicator.getyAxisFieldsRight().isEmpty()) ? CollectionUtils.listToCommaSeparatedString(indicator.getyAxisFieldsRight()) : null;
			}
		});
		response.addCalculatedField("custom", new AbstractCalcField() {

			@Override
			public String getOrderByField() {
				return null;
			}

			// Reports "true" only for user-origin indicators, which are the ones deleteIndicator
			// accepts.
			@Override
			public String getValue(Object record, String calcFieldID) throws ConfigurationException {
				IIndicator indicator = (IIndicator) record;
				return (indicator.getOrigyn().equals(INDICATOR_ORIGINS.USER) ? "true" : "false");
			}
		});
		Area area = ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).get(areaID);
		if (area != null) {
			if (context.getRequest().getRestAction() == RESTAction.PUT) {
				Map<String, String> attrs = response.getBeanAttributesFromJSONRequestBody(context);
				IIndicator indicator = area.getIndicators().get(StringUtils.toStringOrNull(attrs.get("id")));
				if (indicator == null) {
					response.setActionResponse(new RESTfullResponse(this.stageMessages.get("inexistantIndicator"), false, null));
					return response;
				}
				// The edit is refused when the session lacks edit access and either the indicator
				// is editable or the profile is not in admin mode. With no access, editable false
				// and admin true, the condition is false and the edit goes ahead; with no access
				// and editable true, it always throws.
				if (!indicator.hasEditAccessToIndicator(context.getSession()) && (indicator.isEditable() || !ddmSession.getActiveProfile().isAdminMode())) {
					BusinessException exception = new BusinessException("Security exception: The Indicator is not authorized as editable for the current session!");
					exception.addToExceptionContext(context).addToExceptionContext("Indicator", indicator);
					throw exception;
				}
				indicator.setValues(attrs);
				if (this.dashboardPersistenceManager.isAvailable()) {
					this.dashboardPersistenceManager.saveIndicatorConfiguration(indicator);
				}
				response.setActionResponse(new RESTfullResponse(true, indicator));
			}
			else {
				List<IIndicator> filteredIndicators = new ArrayList<IIndicator>();
				String filterIndicatorsForProfiles = StringUtils.toStringOrNull(context.getRequest().getParameter("filterIndicatorsForProfiles"));
				boolean applyProfileFilter = StringUtils.isNotBlank(filterIndicatorsForProfiles);
				// profiles stays null when no list was sent, and the loop reads it only when
				// applyProfileFilter is true.
				List<String> profiles = applyProfileFilter ? Arrays.asList(filterIndicatorsForProfiles.split(",")) : null; 
				for (IIndicator indicator : area.getIndicators().values()) {
					List<String> visibleForItems = Arrays.asList(StringUtils.nvl(indicator.getVisibleFor(), "").split(","));
					boolean visible = indicator.isVisible() && (StringUtils.isBlank(this.configurationID) || StringUtils.isBlank(indicator.getVisibleFor()) || visibleForItems.contains(this.configurationID));
					boolean addIndicator = this.editorMode || visible;
					// Apply profiles filter
					if (applyProfileFilter && addIndicator){
						addIndicator = false;
						for (Filter filter : indicator.getFilters()) {
							if (StringUtils.isNotBlank(filter.getBindToProfileID()) && (profiles != null && profiles.contains(filter.getBindToProfileID()))) {
								addIndicator = true;
								break;
							}
						}
					}
					if (addIndicator) {
						filteredIndicators.add(indicator);
					}
				}
				response.setRecords(filteredIndicators, "id", fields);
			}
		}

		return response;
	}

	/**
	 * Returns the SQL editor help template, rendered for the request language, as text.
	 */
	@OnAJAX("editIndicatorHelp")
	public String getEditIndicatorHelp() throws IOException {

		return TemplateUtils.getTemplateContent(DDMConfiguration.getInstance().getSqlEditorHelpTemplate(),
			context.getLanguage(), null).toString();
	}
	
	/**
	 * Builds the next custom ID for an area as areaID.custom.N, where N is one more than the
	 * highest number found among the area's user-origin indicators of that shape, counting from a
	 * floor of 1. For area sales holding sales.custom.3 and sales.custom.7 it returns
	 * sales.custom.8; with no such indicators it returns sales.custom.2.
	 */
	private String getNewIndicatorAutoGeneratedID(Area area) {
		
		int lastIndicatorValue = 1;
		String prefix = area.getId()+".custom.";
		// The area ID is inserted into the regex unescaped, and find() accepts the pattern
		// anywhere inside an indicator ID.
		String filterPatternRegExp = area.getId()+"\\.custom\\."+("([0-9]*)");
		Pattern pattern = Pattern.compile(filterPatternRegExp);
		for(IIndicator indicator : area.getIndicators().values()) {
			
			if(indicator.getOrigyn().equals(INDICATOR_ORIGINS.USER)) {
			
				Matcher matcher = pattern.matcher(indicator.getId());
				if(matcher.find()) {
					
					//Get the matching index number
					String currentIndex = matcher.group(1);
					int currentIndexNumber = NumericUtils.toInteger(currentIndex);
					if(currentIndexNumber > lastIndicatorValue)
						lastIndicatorValue = currentIndexNumber;
				}
			}
		}
		return prefix+(lastIndicatorValue+1);
	}

	/**
	 * Get all the available DDM user profiles
	 */
	@OnAJAX("profiles")
	public IJSONResponse getProfiles() throws IdentityManagerException {

		// Profiles come from every IDDMUserProfile implementation in the IoC registry and map each
		// ID to its profile name in the request language; when an ID repeats, the last name put is
		// kept.
		JSONResponseComboBox response = new JSONResponseComboBox();
		Map<String, String> profiles = new HashMap<String, String>();
		for (IDDMUserProfile profile : DIFIoCRegistry.getRegistry().getImplementations(IDDMUserProfile.class)) {
			profiles.put(profile.getID(), profile.getProfileNameOnly(null, context.getLanguage()));
		}
		response.setRecords(profiles);
		return response;
	}

	@OnAJAX("templates")
	public IJSONResponse getTemplates() throws DataSetException {

		// Each SQL template of the manager becomes a record keyed by id, holding its SQL text plus
		// its title and description in the request language; the grid is always sorted by id
		// ascending.
		ListDataSet<GenericBeanAttributes> templatesDataSet = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "id");
		for (Map.Entry<String, DashboardSQLTemplateData> templateEntry : DashboardManager.getInstance(managerID).getSqlTemplates().entrySet()) {
			GenericBeanAttributes record = new GenericBeanAttributes();
			record.setAttribute("id", templateEntry.getKey());
			record.setAttribute("sql", templateEntry.getValue().getSqlText());
			record.setAttribute("title", templateEntry.getValue().getTitle(this.context.getLanguage()));
			record.setAttribute("description", templateEntry.getValue().getDescription(this.context.getLanguage()));
			templatesDataSet.insert(record);
		}
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(templatesDataSet);
		response.setFields("id,sql,title,description");
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "id"));
		return response;
	}

	/**
	 * Get all the groups defined in the Identity Manager
	 */
	@OnAJAX("usergroups")
	public IJSONResponse getUserGroups() throws IdentityManagerException {

		// The combo box is named DDMUserGroups and tied to the context. The identity manager is
		// queried only when the response reports its data as not yet initialized, and groups are
		// keyed by ID and labelled by name.
		JSONResponseComboBox response = new JSONResponseComboBox("DDMUserGroups", context);

		if (!response.isDataInitialized()) {
			response.setRecords(this.identityManager.getAllGroups(), "ID", "name");
		}

		return response;
	}

	/**
	 * Verifies the SQL query of an indicator and returns a sample of its results
	 */
	@OnAJAX("testIndicator")
	public JSONResponseMap testDDMIndicator() {

		// Returns null unless the area and indicator resolve and the indicator is an IndicatorSQL.
		// The checks run in order (edit access, unknown filters, forbidden SQL, mandatory
		// columns), and the first failure sets success false with a message, often HTML; passing
		// all of them returns a small sample of rows.
		if(areaID != null && indicatorID != null) {
			
			Area area = ddmSession.getActiveProfile().getAreas(context.getSession(), managerID).get(areaID);
			if(area != null) {
				
				AbstractIndicator indicator = (AbstractIndicator) area.getIndicators().get(indicatorID);
				if(indicator != null && indicator instanceof IndicatorSQL) {
					
					JSONResponseMap response = new JSONResponseMap();
					if(!indicator.hasEditAccessToIndicator(context.getSession())) {
						
						response.put("success", false);
						response.put("exception", stageMessages.get("noEditAccessToIndicator"));
					}
					else {
						
						String workSQLQuery = sqlQuery;
						workSQLQuery.replaceAll("", "");
						//Ignore quoted literals when looking for filters
						String sqlQueryForFilterValidation;
						// For example, a literal such as 'HH24:MI' is removed whole, so its :MI is
						// not taken for a filter reference.
						sqlQueryForFilterValidation = workSQLQuery.replaceAll("'[^']*'", "");
						//Verify if there are unknown filters
						String filterPattern = ":([a-zA-Z0-9_-]*)";
						List<String> nonExistentFilters = new ArrayList<String>();
						Matcher filterMatcher = Pattern.compile(filterPattern).matcher(sqlQueryForFilterValidation);
						while(filterMatcher.find()) {
									
							String match = filterMatcher.group();
							if(indicator.getFilterById(match.trim().substring(1)) == null)
								nonExistentFilters.add(match);
						}
						// Unknown references are listed as HTML list items after the
						// invalidFilters message.
						if(!nonExistentFilters.isEmpty()) {
							
							response.put("success", false);
							response.put("exception", stageMessages.get("invalidFilters")+"<ul><li>"+CollectionUtils.listToSeparatedString(nonExistentFilters, "</li><li>")+"</li></ul>");
						}
						else {
							
							//Remove all filters from the SQL query
							workSQLQuery = workSQLQuery.replaceAll(filterPattern, "");
							//Check for any illegal operations, and for a first word that does not start a query
							String securityRegExp = "(;)|(--)|(\\b(ALTER|CREATE|DELETE|DROP|EXEC(UTE){0,1}|INSERT( +INTO){0,1}|INTO|MERGE|SET|UPDATE)\\b)|(\\A\\s*+(?!(SELECT|WITH)\\b)[^\\s(]+)";
							// Flags semicolons, "--", the listed keywords as whole words, and any
							// first token that is not SELECT or WITH. A leading "(" is not
							// flagged, because the final branch needs at least one character other
							// than whitespace or "(". Quoted literals are still present at this
							// point, so a keyword inside a literal also counts, while filter
							// tokens have already been deleted.
							Pattern securityPattern = Pattern.compile(securityRegExp, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
							if(securityPattern.matcher(workSQLQuery).find()) {
								
								StringBuffer buffer = new StringBuffer();
								buffer.append(stageMessages.get("securityError"));
								buffer.append("<ul>");
								// Matches are upper-cased and kept once each, in the order first
								// found, so "update … Update" is reported as a single UPDATE.
								Matcher matcher = securityPattern.matcher(workSQLQuery);
								Set<String> securityMatches = new LinkedHashSet<String>();
								while(matcher.find()) {
									
									securityMatches.add(matcher.group().toUpperCase());
								}
								buffer.append("<li>");
								buffer.append(CollectionUtils.setToSeparatedString(securityMatches, "</li><li>"));
								buffer.append("</li>");
								buffer.append("</ul>");
								response.put("success", false);
								response.put("exception", buffer.toString());
							}
							else {
								
								IndicatorSQL indicatorSQL = (IndicatorSQL) indicator;
								try {
									
									boolean hasAllFields = false;
									// The sample runs the query with every filter token deleted
									// rather than bound to a value.
									SQLDataSet dataSet = indicatorSQL.getTestSQLDataSetForQuery(context, workSQLQuery);
									CaseInsensitiveHashMap<AttributeDefinition> attribs = dataSet.getAttributesDefinition();
									if(attribs != null) {
										
										hasAllFields = dataSet.getAttributesDefinition().keySet().contains("id") &&
														dataSet.getAttributesDefinition().keySet().contains("key") &&
														dataSet.getAttributesDefinition().keySet().contains("desc") &&
														dataSet.getAttributesDefinition().keySet().contains("value");
									}
									// When the data set reports no attribute definitions, the
									// column check is skipped and the query still runs.
									if (attribs != null && !hasAllFields) {
										
										response.put("success", false);
										response.put("exception", stageMessages.get("indicatorQueryMustHaveAllMandatoryColumns"));																				
									} else {

										// Only the slice selected by filterResults(0, 5) is
										// converted to JSON for the preview.
										List<GenericBeanAttributes> results = dataSet.query().filterResults(0,
												5).asList();
	
										List<Map<String, Object>> jsonResults = new ArrayList<Map<String, Object>>();
										JSONResponseDataSetGrid<GenericBeanAttributes> jsonResponseDataSet = new JSONResponseDataSetGrid<GenericBeanAttributes>(
												dataSet);
										for (IBeanAttributes record : results) {
											jsonResults.add(jsonResponseDataSet.convertBeanToMap(record, context));
										}
	
										// Every column whose name begins with "value", such as
										// value and value2, is reported in valueFields as a
										// comma-separated list.
										List<String> valueFields = new ArrayList<String>();
										for (String fieldName : jsonResponseDataSet.getDataSet().getAttributeList()) {
											if (fieldName.startsWith("value")) {
												valueFields.add(fieldName);
											}
										}
	
										response.put("success", true);
										response.put("result", jsonResults);
										response.put("valueFields", CollectionUtils.listToCommaSeparatedString(valueFields));
									}
								}
								catch(Exception e) {
									
									response.put("success", false);
									response.put("exception", e.getMessage());
								}
							}
						}
					}
					return response;
				}
			}
		}
		
		return null;
	}
}
