/*
 * Backs the admin page that edits one report listing and its configurations (listing instances).
 * It covers the listing's description form, each configuration's page-layout form, and editable
 * grids of columns, filters and sorts. The session-scoped listingID and listingInstanceID decide
 * which listing and configuration every AJAX handler works on. getListingInstance, getListing and
 * getListingId resolve those ids from the database. The configuration, column, filter and sort
 * grids return null while their id is unset, and the picker grids list the fields of the listing's
 * SQL data set. Each update of a Listing row here is followed by
 * ListingsManager.updateCacheForListing.
 */
package pt.bratevex.dif.presentation.entities.system.admin.listings;

import com.google.inject.Inject;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.model.RuleForAttribute;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.Listing;
import pt.bratevex.dif.dem.managers.impl.model.data.ListingColumn;
import pt.bratevex.dif.dem.managers.impl.model.data.ListingFilter;
import pt.bratevex.dif.dem.managers.impl.model.data.ListingInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.ListingSort;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.dem.objects.parameters.rules.ParameterRuleAction;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.listings.ListingsManager;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IJSONResponseAfterRecordChangeTrigger;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.form.Form;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcFieldSimplified;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.listings.ListingsConstants;
import pt.bratevex.utils.common.AttributeDefinition;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.validation.FilterOperation;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Holds the per-request state that the annotated fields receive and that the handlers below read
 * and write; the three form beans are bound to the forms named in linkToForm.
 */
@StageDefinition(name = "Listing stage", service = "ListingsService")
@View(target = "internal/admin/ListingStage.jsp")
@Callback
/**
 * LISTING DETAIL
 */
public class ListingStage {

    /**
     * Bound to the caracterizationForm form; submitCaracterizationForm merges it into the stored
     * Listing and then replaces it with the updated bean returned by the data set.
     */
    @ParameterBean(linkToForm = "caracterizationForm")
    protected Listing caracterizationForm;
    @ParameterBean(linkToForm = "configsForm")
    protected ListingInstance configsForm;

    @Context
    protected IDIFContext context;
    /**
     * Resolves logo documents by id when the page form loads, and stores newly uploaded ones when
     * it is submitted.
     */
    @Inject
    protected IDocumentRepositoryManager documentRepositoryManager;

    /**
     * Read only by selectConfiguration; a null value counts as true, so only an explicit false
     * makes the selected configuration the listing's active one.
     */
    @Parameter
    protected Boolean editMode;

    @Parameter
    protected Long id;

    /**
     * Session-scoped, so it survives between the page's separate AJAX calls; it limits the
     * configurations grid to one listing and gates refreshSummary.
     */
    @Parameter(scope = ParameterScope.SESSION)
    protected Long listingID;
    /**
     * Session-scoped key of the configuration being edited; getListingInstance loads it, and the
     * column, filter and sort grids and their pickers are restricted to it.
     */
    @Parameter(scope = ParameterScope.SESSION)
    protected Long listingInstanceID;

    /**
     * Filled by loadPageForm from the instance's footer logo id; on submit, an entry with no id is
     * first stored in the repository to obtain one.
     */
    @Parameter(linkToForm = "pageForm")
    protected DocumentRepositoryEntry logoFooterFile;
    @Parameter(linkToForm = "pageForm")
    protected DocumentRepositoryEntry logoHeaderFile;

    /**
     * Localised labels looked up by key for every combo box, option list and action link built
     * here.
     */
    @InjectMessages
    protected Map<String, String> messages;

    /**
     * The two rules hide the headerLogo and footerLogo inputs while the matching show flag holds
     * the value false.
     */
    @ParameterBean(linkToForm = "pageForm", rules = {
        @RuleForAttribute(attributeID = "pageFormshowLogoHeader", ruleId = "dependent", action = ParameterRuleAction.HIDE, parameters = "headerLogo", value = "false"),
        @RuleForAttribute(attributeID = "pageFormshowLogoFooter", ruleId = "dependent", action = ParameterRuleAction.HIDE, parameters = "footerLogo", value = "false")
                                                                   }
    )
    protected ListingInstance     pageForm;
    /**
     * Checked by both submit handlers before anything is written; when errors are present the
     * database is left unchanged.
     */
    @InjectParameterErrors
    protected ParameterErrors     parameterErrors;

    /**
     * Exposes the listings configuration id to the view.
     */
    public String getAppName() {

        return ListingsManager.getConfigurationID();
    }

    /**
     * Feeds the summary-function combo box with exactly two options, sum and average, whose ids
     * are ListingsConstants values and whose labels come from messages.
     */
    @OnAJAX("colFunctions")
    /**
     * GET COLUMN SUMMARY FUNCTION : LIST OF SUMMARY FUNCTIONS
     */
    public IJSONResponse getColFunctions() throws DataSetException {

        List <GenericBeanAttributes> list = new ArrayList <GenericBeanAttributes>();

        GenericBeanAttributes sumOption = new GenericBeanAttributes();
        sumOption.setAttribute("id", ListingsConstants.SUMMARY_SUM);
        sumOption.setAttribute("desc", messages.get("sum"));
        list.add(sumOption);

        GenericBeanAttributes averageOption = new GenericBeanAttributes();
        averageOption.setAttribute("id", ListingsConstants.SUMMARY_AVERAGE);
        averageOption.setAttribute("desc", messages.get("mean"));
        list.add(averageOption);

        // Keyed by id and displayed by desc, matching the attribute names set on each option
        // above.
        return new JSONResponseDataSetComboBox(new ListDataSet <GenericBeanAttributes>(GenericBeanAttributes.class, "id", list), "desc");
    }

    /**
     * Offers the fields of the listing's SQL that are not yet columns of the selected
     * configuration.
     */
    @OnAJAX("columnsItems")
    /**
     * GET COLUMN ITEMS
     */
    public IJSONResponse getColumnItems() throws DataSetException {
        ListDataSet <GenericBeanAttributes> items = getItems();

        JSONResponseDataSetGrid <GenericBeanAttributes> response = new JSONResponseDataSetGrid <GenericBeanAttributes>(items);

        response.addField("ID");
        response.addField("NAME");

        if (listingInstanceID != null) {
            // Excludes fields already in use: the instance's ListingColumn rows are reduced to a
            // comma-separated list of their field values and applied as NOT_IN on ID. For example,
            // existing columns on NAME and DATE leave only the other fields.
            response.addFilter(new Filter("ID", FilterType.NOT_IN, CollectionUtils.toCommaSeparatedString(ListingColumn.getDataSetInstance().query().equals(ListingColumn.FK().listingInstance().ID(), listingInstanceID.toString()).asList(), "field")));
        }

        return response;
    }

    /**
     * Grid of the configurations belonging to the session listing, with an active-flag column,
     * action links, and insert, update and delete handled by the response.
     */
    @OnAJAX("configs")
    /**
     * GET THE AVAILABLE CONFIGURATIONS FOR A LISTING
     */
    public IJSONResponse getConfigs() throws DataSetException {

        if (listingID != null) {
            JSONResponseDataSetGrid <ListingInstance> response = new JSONResponseDataSetGrid <ListingInstance>((IDataSet) ListingInstance.getDataSetInstance());

            response.addFields(ListingInstance.Fields.values());

            response.addField(ListingInstance.FK().listing().ID(), JoinType.LEFT_OUTER_JOIN);

            // isCurrentCalc is "true" only for the configuration whose id equals the listing's
            // listingInstanceId, that is, the active one.
            response.addCalculatedFieldSimplified("isCurrentCalc", new ICalcFieldSimplified <ListingInstance>() {

                @Override
                public String getValue(ListingInstance record) throws ConfigurationException {

                    Listing listing = record.getListing();

                    return Boolean.toString(record.getId().equals(listing.getListingInstanceId()));
                }
            });

            response.addCalculatedField("actions", new AbstractActionCalcField() {

                // Builds up to two links that call selectConfigurationAjaxfunc on the client.
                // Activate (editMode false) appears only when the listing already has an active
                // configuration and it is a different one. Select (editMode true) appears when the
                // row is not the configuration currently held in the session.
                protected List <String> getActions(Object record) throws ConfigurationException {

                    ListingInstance listingInstance = (ListingInstance) record;
                    List <String> actions = new ArrayList <>();

                    if (listingInstance.getListing().getListingInstanceId() != null
                            && !listingInstance.getListing().getListingInstanceId().equals(listingInstance.getId())) {

                        actions.add(TagLibUtils.getLink("selectConfigurationAjaxfunc({listingInstanceID: " + listingInstance.getId() + ",editMode:false})", null,
                                messages.get("activateConfig"), messages.get("activateConfig"), null, null, true));

                    }

                    if (!listingInstance.getId().equals(listingInstanceID)) {

                        actions.add(TagLibUtils.getLink("selectConfigurationAjaxfunc({listingInstanceID: " + listingInstance.getId() + ",editMode:true})", null,
                                messages.get("selectConfig"), messages.get("selectConfig"), null, null, true));

                    }

                    return actions;
                }

                public int getTotalVisibleActions(Object record) {

                    return 2;
                }
            });

            // Only configurations of the listing held in the session are listed.
            response.addFilter(new Filter(ListingInstance.FK().listing().ID(), FilterType.EQUALS, listingID.toString()));

            // On insert, new rows are tied to the current listing id and start with colNumbers 2.
            if (context.getRequest().getRestAction().isInsert()) {
                response.addDefaultValueForNewRecords(ListingInstance.FK().listing().ID(), getListingId());
                response.addDefaultValueForNewRecords("colNumbers", 2);
            }

            response.setHandleRESTActions(true, true, true, true);

            // A newly created configuration becomes the listing's active one: the listing row is
            // updated and its cache entry refreshed, and checked failures are rethrown wrapped in
            // a RuntimeException.
            response.setAfterInsertTrigger(new IJSONResponseAfterRecordChangeTrigger <ListingInstance>() {

                @Override
                public void doAfterAction(ListingInstance record) {

                    Listing listing = record.getListing();
                    listing.setListingInstanceInstanceFromId(record.getId());

                    try {
                        Listing.getDataSetInstance().update(listing);
                        ListingsManager.updateCacheForListing(listing);
                    } catch (DataSetException | InstantiationException | IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }

                }
            });

            return response;
        }

        // Without a listing in the session there is no grid to return.
        return null;
    }

    /**
     * Unlike columnsItems and sortsItems, this applies no exclusion filter, so a field that
     * already has a filter is still offered.
     */
    @OnAJAX("filtersItems")
    /**
     * GET FILTERS ITEMS
     */
    public IJSONResponse getFilterItems() throws DataSetException {
        ListDataSet <GenericBeanAttributes> items = getItems();

        JSONResponseDataSetGrid <GenericBeanAttributes> response = new JSONResponseDataSetGrid <GenericBeanAttributes>(items);

        response.addField("ID");
        response.addField("NAME");

        return response;
    }

    /**
     * GET THE AVAILABLE COLUMNS FROM THE LISTING SQL
     *
     * @return
     * @throws DataSetException
     */
    public ListDataSet <GenericBeanAttributes> getItems() throws DataSetException {

        // Each attribute definition of the listing's SQL data set becomes one row, with ID set to
        // the database column id and NAME to its description. The list stays empty when no
        // instance is selected, when the instance has no listing, or when the listing has neither
        // SQL text nor a database view.
        List <GenericBeanAttributes> items = new ArrayList <GenericBeanAttributes>();

        ListingInstance listingInstance = getListingInstance();

        if (listingInstance != null) {
            Listing listing = listingInstance.getListing();

            // A listing needs SQL text or a database view before ListingsManager is asked for its
            // data set.
            if (listing != null && (StringUtils.isNotBlank(listing.getSql()) || StringUtils.isNotBlank(listing.getDatabaseView()))) {
                SQLDataSet sqlDataSet = ListingsManager.getListingSQLDataSet(listing);

                if (sqlDataSet.getAttributesDefinition() != null) {
                    for (AttributeDefinition attribute : sqlDataSet.getAttributesDefinition().values()) {
                        GenericBeanAttributes bean = new GenericBeanAttributes();

                        bean.setAttribute("ID", attribute.getDatabaseId());
                        bean.setAttribute("NAME", attribute.getDescription());

                        items.add(bean);
                    }
                }
            }
        }

        // Keyed by ID, the attribute the item grids display and filter on.
        return new ListDataSet <GenericBeanAttributes>(GenericBeanAttributes.class, "ID", items);
    }

    /**
     * Loads the listing identified by getListingId, joining category, both report templates and
     * the active instance with left outer joins so that a missing relation does not drop the row;
     * returns null when no id resolves.
     */
    public Listing getListing() throws DataSetException {

        Listing listing = null;

        String idValue = getListingId();

        if (idValue != null) {
            listing = Listing.getDataSetInstance().query().equals("id", idValue).addJoin(Listing.FK().listingCategory(), JoinType.LEFT_OUTER_JOIN).addJoin(Listing.FK().jasperReportTemplate(), JoinType.LEFT_OUTER_JOIN).addJoin(Listing.FK().reportTemplate(), JoinType.LEFT_OUTER_JOIN).addJoin(Listing.FK().listingInstance(), JoinType.LEFT_OUTER_JOIN).singleValue();
        }

        return listing;
    }

    /**
     * Grid of the selected configuration's columns, ordered by position, with insert defaults
     * worked out from the field being added.
     */
    @OnAJAX("columns")
    /**
     * GET COLUMNS FOR A LISTING
     */
    public IJSONResponse getListingColumns() throws DataSetException {

        if (listingInstanceID != null) {
            JSONResponseDataSetGrid <ListingColumn> response = new JSONResponseDataSetGrid <ListingColumn>((IDataSet) ListingColumn.getDataSetInstance());

            response.addFields(ListingColumn.Fields.values());
            response.addField(ListingColumn.FK().listingInstance().ID(), JoinType.LEFT_OUTER_JOIN);

            response.addFilter(new Filter(ListingColumn.FK().listingInstance().ID(), FilterType.EQUALS, listingInstanceID.toString()));

            // Defaults for a new column: tied to the session instance, selected, placed after the
            // current last position, and sized by the SQL type of the chosen field.
            if (context.getRequest().getRestAction().isInsert()) {

                // The field the client picked is read from the JSON request body, because the
                // default width depends on its type.
                Map <String, String> params = response.getBeanAttributesFromJSONRequestBody(context);

                String fieldName = params.get("field");
                long fieldWidth = 5;

                response.addDefaultValueForNewRecords(ListingColumn.FK().listingInstance().ID(), listingInstanceID);
                response.addDefaultValueForNewRecords("selected", true);

                // The new position is the highest existing position plus one; for example, columns
                // at 1, 2 and 4 give 5, and with no columns the first one gets 1.
                ListingColumn lastListingColumn = ListingColumn.getDataSetInstance().query().equals(ListingColumn.FK().listingInstance().ID(), listingInstanceID.toString()).sortBy("position", SortMode.DESCENDING).singleValue();

                Long position = 1L;

                if (lastListingColumn != null) {
                    position = lastListingColumn.getPosition() + 1;
                }

                response.addDefaultValueForNewRecords("position", position);


                // Width by the field's type in the listing SQL: numbers 3, timestamps and SQL
                // dates 4, characters 2, strings 10. Any other type, or a field the data set does
                // not define, keeps the default of 5.
                SQLDataSet listingSQL = ListingsManager.getListingSQLDataSet(getListing());

                if (listingSQL != null) {
                    AttributeDefinition fieldDef = listingSQL.getAttributeDefinition(fieldName);

                    if (fieldDef != null) {
                        if (Number.class.isAssignableFrom(fieldDef.getType())) {
                            fieldWidth = 3;
                        } else if (Timestamp.class.isAssignableFrom(fieldDef.getType()) || Date.class.isAssignableFrom(fieldDef.getType())) {
                            fieldWidth = 4;
                        } else if (Character.class.isAssignableFrom(fieldDef.getType())) {
                            fieldWidth = 2;
                        } else if (String.class.isAssignableFrom(fieldDef.getType())) {
                            fieldWidth = 10;
                        } else {
                            System.out.println("New Field type: " + fieldDef.getType().getCanonicalName());
                        }
                    }
                }

                response.addDefaultValueForNewRecords("colSize", fieldWidth);
                // A new column starts with no summary function; the colFunctions combo offers sum
                // or average.
                response.addDefaultValueForNewRecords("colFunction", null);
            }

            // Sorted by ascending position, the same order in which new positions are appended.
            response.addMandatorySort(new Sort(SortMode.ASCENDING, "position"));

            response.setHandleRESTActions(true, true, true, true);

            return response;
        }

        return null;
    }


    /**
     * Grid of the selected configuration's filters, with insert, update and delete handled by the
     * response.
     */
    @OnAJAX("filters")
    /**
     * GET FILTERS FOR A LISTING
     */
    public IJSONResponse getListingFilters() throws DataSetException {

        if (listingInstanceID != null) {
            JSONResponseDataSetGrid <ListingFilter> response = new JSONResponseDataSetGrid <ListingFilter>((IDataSet) ListingFilter.getDataSetInstance());

            response.addFields(ListingFilter.Fields.values());
            response.addField(ListingFilter.FK().listingInstance().ID(), JoinType.LEFT_OUTER_JOIN);

            response.addFilter(new Filter(ListingFilter.FK().listingInstance().ID(), FilterType.EQUALS, listingInstanceID.toString()));

            // New filters are tied to the session instance, marked selected, and start with the
            // equals operation in its toDB form, matching the ids of the operationOptions combo.
            if (context.getRequest().getRestAction().isInsert()) {
                response.addDefaultValueForNewRecords(ListingFilter.FK().listingInstance().ID(), listingInstanceID);
                response.addDefaultValueForNewRecords("selected", 1);
                response.addDefaultValueForNewRecords("operation", FilterOperation.EQUALS.toDB());
            }

            response.setHandleRESTActions(true, true, true, true);

            return response;
        }

        return null;
    }

    /**
     * GET THE LISTING ID FOR THE CURRENT LISTING CONTEXT
     *
     * @return
     */
    public String getListingId() throws DataSetException {

        // The listing id is taken, in priority order, from the selected instance's listing, then
        // the session listingID, then the request's id parameter, all passed to StringUtils.nvl.
        // This lets a listing be found before any configuration is chosen.
        ListingInstance listingInstance = getListingInstance();

        return StringUtils.nvl(listingInstance != null ? listingInstance.getListingId() : null, StringUtils.toStringOrNull(listingID), context.getRequest().getParameter("id"));
    }

    /**
     * Loads the session's configuration with its listing, sorts, columns, filters and users
     * joined; returns null when no instance is selected.
     */
    public ListingInstance getListingInstance() throws DataSetException {

        if (listingInstanceID != null) {
            return ListingInstance.getDataSetInstance().query().addJoin(ListingInstance.FK().listing(), JoinType.LEFT_OUTER_JOIN).addJoin(ListingInstance.FK().listingSorts(), JoinType.LEFT_OUTER_JOIN).addJoin(ListingInstance.FK().listingColumns(), JoinType.LEFT_OUTER_JOIN).addJoin(ListingInstance.FK().listingFilters(), JoinType.LEFT_OUTER_JOIN).addJoin(ListingInstance.FK().listingUsers(), JoinType.LEFT_OUTER_JOIN).equals("id", listingInstanceID.toString())
                    .singleValue();
        }

        return null;
    }

    /**
     * Grid of the selected configuration's sorts, ordered by position.
     */
    @OnAJAX("sorts")
    /**
     * GET SORTING FOR A LISTING
     */
    public IJSONResponse getListingSorts() throws DataSetException {

        if (listingInstanceID != null) {
            JSONResponseDataSetGrid <ListingSort> response = new JSONResponseDataSetGrid <ListingSort>((IDataSet) ListingSort.getDataSetInstance());

            response.addFields(ListingSort.Fields.values());
            response.addField(ListingSort.FK().listingInstance().ID(), JoinType.LEFT_OUTER_JOIN);
            response.addFilter(new Filter(ListingSort.FK().listingInstance().ID(), FilterType.EQUALS, listingInstanceID.toString()));

            if (context.getRequest().getRestAction().isInsert()) {
                response.addDefaultValueForNewRecords(ListingSort.FK().listingInstance().ID(), listingInstanceID);

                // Uses the same append-at-end rule as columns: the highest existing position plus
                // one, or 1 for the first sort.
                ListingSort lastListingColumn = ListingSort.getDataSetInstance().query().equals(ListingSort.FK().listingInstance().ID(), listingInstanceID.toString()).sortBy("position", SortMode.DESCENDING).singleValue();

                Long position = 1L;

                if (lastListingColumn != null) {
                    position = lastListingColumn.getPosition() + 1;
                }

                response.addDefaultValueForNewRecords("position", position);
            }

            response.addMandatorySort(new Sort(SortMode.ASCENDING, "position"));

            response.setHandleRESTActions(true, true, true, true);

            return response;
        }

        return null;
    }

    /**
     * Builds the filter-operation combo. Each option's id is the operation's toDB form, the value
     * stored in a filter's operation field, and its label is looked up in messages.
     */
    @OnAJAX("operationOptions")
    /**
     * GET LIST OF "FILTER OPERATIONS"
     */
    public IJSONResponse getOperationOptions() throws DataSetException {

        List <GenericBeanAttributes> list = new ArrayList <GenericBeanAttributes>();

        GenericBeanAttributes equal = new GenericBeanAttributes();
        equal.setAttribute("id", FilterOperation.EQUALS.toDB());
        equal.setAttribute("desc", messages.get("equal"));
        list.add(equal);

        GenericBeanAttributes notEqual = new GenericBeanAttributes();
        notEqual.setAttribute("id", FilterOperation.NOT_EQUALS.toDB());
        notEqual.setAttribute("desc", messages.get("notEqual"));
        list.add(notEqual);

        GenericBeanAttributes in = new GenericBeanAttributes();
        in.setAttribute("id", FilterOperation.IN.toDB());
        in.setAttribute("desc", messages.get("in"));
        list.add(in);

        GenericBeanAttributes in_ = new GenericBeanAttributes();
        in_.setAttribute("id", FilterOperation.NOT_IN.toDB());
        in_.setAttribute("desc", messages.get("_in"));
        list.add(in_);

        GenericBeanAttributes isNull = new GenericBeanAttributes();
        isNull.setAttribute("id", FilterOperation.IS_NULL.toDB());
        isNull.setAttribute("desc", messages.get("nl"));
        list.add(isNull);

        GenericBeanAttributes isNotNull = new GenericBeanAttributes();
        isNotNull.setAttribute("id", FilterOperation.IS_NOT_NULL.toDB());
        isNotNull.setAttribute("desc", messages.get("preenchido"));
        list.add(isNotNull);

        GenericBeanAttributes greater = new GenericBeanAttributes();
        greater.setAttribute("id", FilterOperation.BETWEEN.toDB());
        greater.setAttribute("desc", messages.get("between"));
        list.add(greater);


        GenericBeanAttributes notLess = new GenericBeanAttributes();
        notLess.setAttribute("id", FilterOperation.GRATER_THAN.toDB());
        notLess.setAttribute("desc", messages.get("notLess"));
        list.add(notLess);


        GenericBeanAttributes less = new GenericBeanAttributes();
        less.setAttribute("id", FilterOperation.LESSER_THAN.toDB());
        less.setAttribute("desc", messages.get("less"));
        list.add(less);


        GenericBeanAttributes greaterEqual = new GenericBeanAttributes();
        greaterEqual.setAttribute("id", FilterOperation.GRATER_OR_EQUALS_THAN.toDB());
        greaterEqual.setAttribute("desc", messages.get("greaterEqual"));
        list.add(greaterEqual);


        GenericBeanAttributes lessEqual = new GenericBeanAttributes();
        lessEqual.setAttribute("id", FilterOperation.LESSER_OR_EQUALS_THAN.toDB());
        lessEqual.setAttribute("desc", messages.get("lessEqual"));
        list.add(lessEqual);


        GenericBeanAttributes like = new GenericBeanAttributes();
        like.setAttribute("id", FilterOperation.LIKE.toDB());
        like.setAttribute("desc", messages.get("like"));
        list.add(like);


        GenericBeanAttributes notLike = new GenericBeanAttributes();
        notLike.setAttribute("id", FilterOperation.NOT_LIKE.toDB());
        notLike.setAttribute("desc", messages.get("_like"));
        list.add(notLike);


        return new JSONResponseDataSetComboBox(new ListDataSet <GenericBeanAttributes>(GenericBeanAttributes.class, "id", list), "desc");
    }

    /**
     * Page orientation choices with values V and H, each carrying an icon path for the view.
     */
    public List <Option <String>> getOrientationOptions() {

        List <Option <String>> values = new ArrayList <Option <String>>();

        values.add(new Option <String>("V", messages.get("vertical")).setImagePath("img/icon_vertical_page.png"));
        values.add(new Option <String>("H", messages.get("horizontal")).setImagePath("img/icon_horizontal_page.png"));

        return values;
    }

    /**
     * Page size choices A3, A4 and A5, each with a localised label.
     */
    public List <Option <String>> getPageSizeOptions() {

        List <Option <String>> values = new ArrayList <Option <String>>();

        values.add(new Option <String>("A3", messages.get("a3")));
        values.add(new Option <String>("A4", messages.get("a4")));
        values.add(new Option <String>("A5", messages.get("a5")));

        return values;
    }

    /**
     * Works like columnsItems, but hides fields already used by a sort of the session instance.
     */
    @OnAJAX("sortsItems")
    /**
     * GET SORTING ITEMS
     */
    public IJSONResponse getSortItems() throws DataSetException {
        ListDataSet <GenericBeanAttributes> items = getItems();

        JSONResponseDataSetGrid <GenericBeanAttributes> response = new JSONResponseDataSetGrid <GenericBeanAttributes>(items);

        response.addField("ID");
        response.addField("NAME");

        if (listingInstanceID != null) {
            response.addFilter(new Filter("ID", FilterType.NOT_IN, CollectionUtils.toCommaSeparatedString(ListingSort.getDataSetInstance().query().equals(ListingSort.FK().listingInstance().ID(), listingInstanceID.toString()).asList(), "field")));
        }

        return response;
    }

    /**
     * The two sort-direction options, ascending and descending, with ids from ListingsConstants.
     */
    @OnAJAX("sortOptions")
    /**
     * GET LIST OF DIRECTIONS ORDENATION
     */
    public IJSONResponse getSortOptions() throws DataSetException {

        List <GenericBeanAttributes> list = new ArrayList <GenericBeanAttributes>();

        GenericBeanAttributes ascendingOption = new GenericBeanAttributes();
        ascendingOption.setAttribute("id", ListingsConstants.SORT_ASCENDING);
        ascendingOption.setAttribute("desc", messages.get("asc"));
        list.add(ascendingOption);

        GenericBeanAttributes descendingOption = new GenericBeanAttributes();
        descendingOption.setAttribute("id", ListingsConstants.SORT_DESCENDING);
        descendingOption.setAttribute("desc", messages.get("desc"));
        list.add(descendingOption);

        return new JSONResponseDataSetComboBox(new ListDataSet <GenericBeanAttributes>(GenericBeanAttributes.class, "id", list), "desc");
    }

    /**
     * True only when the stage runs as a component and the main request's stage is
     * ListingsAdminStage, compared by simple class name ignoring case; a standalone request always
     * gets false.
     */
    public boolean isAdmin() {

        Boolean result = false;

        if (context.getRequest().isComponentMode()) {
            result = ListingsAdminStage.class.getSimpleName().equalsIgnoreCase(context.getMainRequest().getStage());
        }

        return result;
    }

    /**
     * Loads the session instance for the page form. For each logo id it holds, it fetches the
     * repository entry into logoHeaderFile or logoFooterFile so the form can show it. Returns null
     * when no instance is selected or found.
     */
    @OnAJAX("pageForm")
    public ListingInstance loadPageForm() throws IllegalAccessException, DataSetException, InstantiationException, DocumentRepositoryException {

        Long beanId = this.listingInstanceID;
        ListingInstance bean = null;

        if (beanId != null) {
            bean = (ListingInstance) ListingInstance.class.newInstance().getDataSet().get(beanId);
            if (bean != null) {
                if (bean.getHeaderLogo() != null) {
                    this.logoHeaderFile = this.documentRepositoryManager.getDocument(bean.getHeaderLogo());
                }
                if (bean.getFooterLogo() != null) {
                    this.logoFooterFile = this.documentRepositoryManager.getDocument(bean.getFooterLogo());
                }
            }
        }
        return bean;
    }

    /**
     * Returns the listing resolved by getListing as the value of the caracterization form.
     */
    @OnAJAX("caracterizationForm")
    public Listing loadcaracterizationForm() throws IllegalAccessException, DataSetException, InstantiationException, DocumentRepositoryException {

        Listing bean = getListing();

        return bean;
    }

    /**
     * RESFRESH THE SUMMARY FOR A LIST
     *
     * @return
     * @throws DataSetException
     */
    @OnAJAX("refreshSummary")
    public Map <String, String> refreshSummary() throws DataSetException {

        // Returns name, editMode, actionJs and actionLabel for the page header; the map is empty
        // when no listing is in the session.
        Map <String, String> result = new HashMap <>();

        if (listingID != null) {

            String actionLabel = "";

            // Counts every configuration of the listing. Fewer than two means the action offered
            // is creating one, otherwise picking one; for example, a listing with a single
            // configuration shows createConfig.
            Long count = ListingInstance.getDataSetInstance().query().equals(ListingInstance.FK().listing().ID(), getListingId()).count();

            ListingInstance listingInstance = getListingInstance();
            Listing listing = getListing();

            ListingInstance currentListing = listing.getListingInstance();

            String name = "";
            boolean editModeResult = false;

            if (listingInstance != null) {
                name = listingInstance.getName();
                // editMode is true when the listing has no active configuration or the selected
                // one is not the active one.
                editModeResult = currentListing == null || !listingInstance.getId().equals(currentListing.getId());
            }

            result.put("name", name);
            result.put("editMode", Boolean.toString(editModeResult));

            String jsFunction = "";

            if (count < 2) {
                jsFunction = "createConfig();";
            } else {
                jsFunction = "funcselectConfigPicker();";
            }

            result.put("actionJs", jsFunction);

            if (count < 2) {
                actionLabel = messages.get("createConfig");
            } else {
                actionLabel = messages.get("selectConfig");
            }

            result.put("actionLabel", actionLabel);
        }

        return result;
    }

    /**
     * SELECT A CONFIGURATION
     */
    @OnAJAX("selectConfiguration")
    public Map <String, String> selectConfiguration() throws DataSetException, InstantiationException, IllegalAccessException {

        // Returns the selected id with success true when the instance exists. When editMode is
        // false, that instance also becomes the listing's active configuration, saved and pushed
        // to the cache.
        Map <String, String> result = new HashMap <>();

        if (listingInstanceID != null) {

            ListingInstance listingInstance = getListingInstance();

            if (listingInstance != null) {
                Listing listing = listingInstance.getListing();

                if (listing != null) {
                    // The toBooleanDefaultIfNull default of true means a request without editMode
                    // only selects and never activates.
                    if (!BooleanUtils.toBooleanDefaultIfNull(editMode, true)) {
                        listing.setListingInstance(listingInstance);
                        Listing.getDataSetInstance().update(listing);
                        ListingsManager.updateCacheForListing(listing);
                    }
                }

                result.put("listingInstanceID", listingInstanceID.toString());
                result.put("success", "true");
            }
        }

        return result;
    }

    /**
     * Merges the posted form onto the stored listing, saves it, refreshes the listings cache and
     * keeps the returned bean as the form value. Nothing is written when there are parameter
     * errors or the listing cannot be resolved.
     */
    @OnAJAXSubmit("caracterizationForm")
    public void submitCaracterizationForm() throws DataSetException, ParameterException, NoSuchFieldException, IllegalAccessException, InstantiationException, DocumentRepositoryException {

        Listing beanFromDB = getListing();

        if (!parameterErrors.hasErrors()) {

            if (beanFromDB != null) {
                this.caracterizationForm = ((Listing) Form.mergeBean(beanFromDB, this.caracterizationForm, this.context, "caracterizationForm", new AbstractBeanRelationsAttributes.AbstractRelations[0]));

                this.caracterizationForm = ((Listing) Listing.getDataSetInstance().update(this.caracterizationForm));
                ListingsManager.updateCacheForListing(this.caracterizationForm);
            }
        }
    }

    @OnAJAXSubmit("pageForm")
    public void submitPageForm() throws DataSetException, ParameterException, NoSuchFieldException, IllegalAccessException, InstantiationException, DocumentRepositoryException {

        ListingInstance beanFromDB = getListingInstance();

        if (!parameterErrors.hasErrors()) {

            if (beanFromDB != null) {

                // A logo entry without an id is new, so it is stored first to obtain the id
                // written into the instance; an existing entry only has its id copied.
                if (this.logoHeaderFile != null) {
                    if (this.logoHeaderFile.getId() == null) {
                        this.logoHeaderFile = this.documentRepositoryManager.addDocument(this.logoHeaderFile, this.context);
                    }
                    beanFromDB.setHeaderLogo(this.logoHeaderFile.getId());
                }

                if (this.logoFooterFile != null) {
                    if (this.logoFooterFile.getId() == null) {
                        this.logoFooterFile = this.documentRepositoryManager.addDocument(this.logoFooterFile, this.context);
                    }
                    beanFromDB.setFooterLogo(this.logoFooterFile.getId());
                }
                // Logo ids are set on the stored bean before the posted page form is merged onto
                // it.
                this.pageForm = ((ListingInstance) Form.mergeBean(beanFromDB, this.pageForm, this.context, "pageForm", new AbstractBeanRelationsAttributes.AbstractRelations[0]));

                // Unlike the listing submit, this update is not followed by a cache refresh.
                ListingInstance.getDataSetInstance().update(this.pageForm);
            }
        }
    }
}
