/*
 * Answers a grid's AJAX request over one data set, either by running a write action or by listing
 * a page of records. Setup calls (fields, filters, joins, pinned filters, sorts, REST flags)
 * change the shared query and remember what they added, so setQuery can replay joins and filters
 * onto a new query. getResponse first runs POST, PUT or DELETE through the inner RESTfulExecutor
 * when that action is enabled. Otherwise listingQuery adds the request's filters and sorts to the
 * query once per instance, and the page is converted to maps. Writes turn text values into typed
 * bean values by reflection, through setAttributes, field and convert.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterSet;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.PinnedFilter;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.GridSelectionHandler;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcFieldSimplified;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A grid's answer over a data set. A listing (no REST action, or GET) gives the records that the
 * filters (the code's, the request's "filters", or those saved for the request's "_gridID") let
 * through, sorted (the request's "sort"/"dir", else the default sorts; mandatory sorts first) and
 * paged ("start", "limit"), with the total count. POST inserts, PUT updates and DELETE deletes the
 * record that the JSON in the request's "body" describes, when those actions are handled. Pinned
 * filters add their default and custom logic; a request's "selectedIDs" is kept as its grid's selection.
 */
public abstract class AbstractJSONResponseDataSetGrid<T> extends GridRecords implements IJSONResponseGrid {

    /**
     * Session attribute key is this prefix plus the lower-cased id, so "MyGrid" and "mygrid" read
     * and write the same saved filters under "gridFilters:mygrid".
     */
    private static final String SAVED_FILTERS = "gridFilters:";
    private static final Map<String, FilterType> OPERATIONS = new java.util.HashMap<>();

    static {
        // Each row holds the operator's symbol, its short name and the FilterType constant name,
        // and both codes map to that constant; a misspelt constant name would make valueOf fail
        // when the class loads. For example ">=" and "gte" both give GRATER_OR_EQUALS_THAN.
        String[][] codes = {{"=", "eq", "EQUALS"}, {"eq_i", "like", "LIKE"}, {"<>", "n_eq", "NOT_EQUALS"}, {">", "gt", "GRATER_THAN"},
            {">=", "gte", "GRATER_OR_EQUALS_THAN"}, {"<", "lt", "LESSER_THAN"}, {"<=", "let", "LESSER_OR_EQUALS_THAN"},
            {"in", "in", "IN"}, {"not in", "n_in", "NOT_IN"}, {"between", "bt", "BETWEEN"}, {"is null", "is null", "IS_NULL"},
            {"is not null", "is not null", "IS_NOT_NULL"}};
        for (String[] code : codes) {
            OPERATIONS.put(code[0], FilterType.valueOf(code[2]));
            OPERATIONS.put(code[1], FilterType.valueOf(code[2]));
        }
    }

    /** The REST actions of the grid on its data set, each answered with its outcome. */
    public class RESTfulExecutor {

        /**
         * Success is true only when the data set finds a record for the id; when it finds none,
         * the response carries null data and success false.
         */
        public RESTfullResponse get(String id) throws DataSetException {
            T record = dataSet.get(id);
            return new RESTfullResponse(record != null, record);
        }

        public T getRecordFromQuery(String id) throws DataSetException {
            return dataSet.get(id);
        }

        /**
         * Defaults are copied first and the request's attributes then overwrite them, and any "id"
         * is removed before setting. For example, defaults {state: "A"} and the body {id: "5",
         * name: "x", state: "B"} set only name "x" and state "B".
         */
        public RESTfullResponse insert(Map<String, String> attributes) throws DataSetException {
            T record = newRecord();
            Map<String, String> values = new LinkedHashMap<>(defaultValuesForNewRecords);
            values.putAll(attributes);
            values.remove("id");
            setAttributes(record, values);
            // The record returned by the data set's insert replaces the local one, so the trigger
            // and the response both see the record as stored.
            record = dataSet.insert(record);
            if (afterInsertTrigger != null) {
                afterInsertTrigger.doAfterAction(record);
            }
            return new RESTfullResponse(true, record);
        }

        public RESTfullResponse update(Map<String, String> attributes) throws DataSetException {
            T record = dataSet.get(attributes.get("id"));
            // Without a record for the id, nothing is written and the failure response names the
            // id.
            if (record == null) {
                return new RESTfullResponse("No record with id " + attributes.get("id"), false, null);
            }
            // Works on a copy, so removing "id" and restricting keys leaves the caller's map
            // untouched.
            Map<String, String> values = new LinkedHashMap<>(attributes);
            values.remove("id");
            if (updatableFields != null) {
                // With updatableFields {"name"}, a body {id, name, state} sets only name; state is
                // dropped without error.
                values.keySet().retainAll(Arrays.asList(updatableFields));
            }
            setAttributes(record, values);
            return new RESTfullResponse(true, dataSet.update(record));
        }

        public RESTfullResponse delete(String id) throws DataSetException {
            // Success is the data set's delete result; the data is always null, so getResponse
            // answers with no record.
            return new RESTfullResponse(dataSet.delete(id), null);
        }
    }

    protected final IDataSet<T> dataSet;
    /**
     * This is not final because setQuery may swap it; it starts as a fresh query from the data
     * set.
     */
    private Query<T> query;
    /**
     * Kept in insertion order with no duplicates; when it is empty, records are converted with all
     * of the data set's attributes.
     */
    private final List<String> fields = new ArrayList<>();
    private final List<Sort> defaultSorts = new ArrayList<>();
    /**
     * These are added ahead of any requested or default sort, and are added even when noSort is
     * set.
     */
    private final List<Sort> mandatorySorts = new ArrayList<>();
    private final Map<String, String> defaultValuesForNewRecords = new LinkedHashMap<>();
    private final List<String> fieldsToExcludeFromExport = new ArrayList<>();
    private final LinkedHashMap<String, String> excelHeaders = new LinkedHashMap<>();
    /**
     * All three are false until setHandleRESTActions is called, so by default every request is
     * answered as a listing.
     */
    private boolean handlePOST;
    private boolean handlePUT;
    private boolean handleDELETE;
    private String[] updatableFields;
    private IJSONResponseAfterRecordChangeTrigger<T> afterInsertTrigger;
    /**
     * One-shot guard: request filters, pinned defaults and sorts go into the query only once per
     * instance, even when getResponse and getRawData both run.
     */
    private boolean listingPrepared;
    private boolean noSort;
    /**
     * Applied after paging, so a refused record shrinks the page but not the reported total.
     */
    private final List<java.util.function.Predicate<Object>> datasetResponseFilters = new ArrayList<>();
    /**
     * Keyed by lower-cased field so request filters match pinned fields regardless of case.
     */
    private final Map<String, PinnedFilter> pinnedFilters = new LinkedHashMap<>();
    /**
     * gridFilters and gridJoins remember what the setup calls added, so that setQuery can replay
     * them.
     */
    private final List<Filter> gridFilters = new ArrayList<>();
    private final List<Object[]> gridJoins = new ArrayList<>();

    protected AbstractJSONResponseDataSetGrid(IDataSet<T> dataSet) {
        this.dataSet = dataSet;
        this.query = dataSet.query();
    }

    /**
     * Keeps the grid's filters (JSON, as the "filters" request parameter takes them) in the session,
     * under the grid's id and under the user's filter configuration id.
     */
    public static void saveUserFiltersInSession(IDIFContext context, String gridID, String userFiltersConfigurationID, String filters) {
        // Null or blank ids are skipped; the same JSON is stored under each remaining id,
        // lower-cased.
        for (String id : new String[] {gridID, userFiltersConfigurationID}) {
            if (id != null && !id.isBlank()) {
                context.getSession().addAttribute(SAVED_FILTERS + id.toLowerCase(), filters);
            }
        }
    }

    public IDataSet<T> getDataSet() {
        return dataSet;
    }

    /** Lists the records of this query (its filters join the grid's). */
    public void setQuery(Query<T> query) {
        this.query = query;
        // Joins are replayed before filters. Filter sets made with addFilterSet are not remembered
        // and stay only on the previous query.
        for (Object[] join : gridJoins) {
            query.addJoin(join[0], (JoinType) join[1]);
        }
        for (Filter filter : gridFilters) {
            query.addFilter(filter);
        }
    }

    public RESTfulExecutor getRESTfulExecutor() {
        // A new executor on every call, but each one works on this grid's shared data set,
        // defaults and flags.
        return new RESTfulExecutor();
    }

    public void addFilter(Filter filter) {
        // Goes both into the current query and into the remembered list, so a later setQuery keeps
        // it.
        query.addFilter(filter);
        gridFilters.add(filter);
    }

    public FilterSet<T> addFilterSet(ConditionOperator operator) {
        // Unlike addFilter, the set exists only on the current query and is lost if setQuery
        // replaces it.
        return query.addFilterSet(operator);
    }

    public void addJoin(Object relation, JoinType joinType) {
        query.addJoin(relation, joinType);
        gridJoins.add(new Object[] {relation, joinType});
    }

    /** Leaves out of the response's records those the filter refuses. */
    public void addDatasetResponseFilter(java.util.function.Predicate<Object> filter) {
        datasetResponseFilters.add(filter);
    }

    /** Lists only the records whose attribute has the value. */
    public void addRequiredFilter(String attribute, String value) {
        addFilter(new Filter(attribute, FilterType.EQUALS, value));
    }

    public PinnedFilter addPinnedFilter(String field) {
        return addPinnedFilter(field, FilterType.EQUALS);
    }

    /** Pins a filter on the field, whose operation is the type when the request names none. */
    public PinnedFilter addPinnedFilter(String field, FilterType type) {
        PinnedFilter pinnedFilter = new PinnedFilter(field, type);
        // Pinning a field again, in any case, replaces the earlier pinned filter; the returned
        // object is configured by chaining.
        pinnedFilters.put(field.toLowerCase(), pinnedFilter);
        return pinnedFilter;
    }

    public void addPinnedFilters(String... fields) {
        for (String field : fields) {
            addPinnedFilter(field);
        }
    }

    /** With noSort, the records keep the data set's order (no default or requested sort). */
    public void setNoSort(boolean noSort) {
        this.noSort = noSort;
    }

    public void addDefaultSort(Sort sort) {
        defaultSorts.add(sort);
    }

    public void addMandatorySort(Sort sort) {
        mandatorySorts.add(sort);
    }

    public void sortBy(String attribute, SortMode mode) {
        // Being a default sort, it applies only when the request names no sort.
        addDefaultSort(new Sort(mode, attribute));
    }

    /** Sets the fields: names, lists of names, comma-separated names or an entity's Fields. */
    public void setFields(Object... fields) {
        // Replaces the earlier fields instead of adding to them.
        this.fields.clear();
        addFields(fields);
    }

    public void setFields(Collection<?> fields) {
        setFields(fields.toArray());
    }

    public void addField(String field) {
        addFields(new Object[] {field});
    }

    /** Adds the field, joining its relation with the join type. */
    public void addField(String field, JoinType joinType) {
        if (field.contains(".")) {
            // Joins everything before the last dot: "person.address.city" joins "person.address";
            // a field without a dot adds no join.
            addJoin(field.substring(0, field.lastIndexOf('.')), joinType);
        }
        addField(field);
    }

    public void addFields(Object[] fields) {
        addFields(null, fields);
    }

    public void addFields(Collection<?> fields) {
        addFields(null, fields.toArray());
    }

    /** Adds the fields of a relation (a path, or a relation of an entity's FK()). */
    public void addFields(Object relation, Collection<?> fields) {
        addFields(relation, fields.toArray());
    }

    public void addFields(Object relation, Object[] fields) {
        // A relation "person" becomes the prefix "person.", and one given as "person." is not
        // doubled.
        String prefix = relation == null ? "" : relation.toString();
        if (!prefix.isEmpty() && !prefix.endsWith(".")) {
            prefix += ".";
        }
        for (Object field : fields) {
            // Each argument may hold several comma-separated names. With prefix "person.", "name,
            // email" adds "person.name" and "person.email", while blank pieces and names already
            // present are skipped.
            for (String name : field.toString().split(",")) {
                if (!name.isBlank() && !this.fields.contains(prefix + name.trim())) {
                    this.fields.add(prefix + name.trim());
                }
            }
        }
    }

    public String[] getAttributes() {
        return fields.toArray(new String[0]);
    }

    public void addCalculatedFieldSimplified(String id, ICalcFieldSimplified<T> calcField) {
        // The wrapper's order-by field is null, so a request sorting by this column adds no sort
        // at all (see listingQuery).
        addCalculatedField(id, new AbstractCalcField() {
            @Override
            public String getOrderByField() {
                return null;
            }

            @Override
            @SuppressWarnings("unchecked")
            public String getValue(Object record, String calcFieldID) throws ConfigurationException {
                return calcField.getValue((T) record);
            }
        });
    }

    public void addDefaultValueForNewRecords(String attribute, Object value) {
        // Stored as text because insert sets all values from strings; null stays null and is set
        // as null.
        defaultValuesForNewRecords.put(attribute, value == null ? null : value.toString());
    }

    public void setHandleRESTActions(boolean get, boolean post, boolean put, boolean delete) {
        setHandleRESTActions(get, post, put, delete, null);
    }

    /**
     * @param get listings are always given
     * @param updatableFields the only fields a PUT may change (null: all)
     */
    public void setHandleRESTActions(boolean get, boolean post, boolean put, boolean delete, String[] updatableFields) {
        // The get flag is not stored; only the write flags and the updatable fields are kept.
        this.handlePOST = post;
        this.handlePUT = put;
        this.handleDELETE = delete;
        this.updatableFields = updatableFields;
    }

    public void setAfterInsertTrigger(IJSONResponseAfterRecordChangeTrigger<T> afterInsertTrigger) {
        this.afterInsertTrigger = afterInsertTrigger;
    }

    public boolean getUsePlaintextInExcelExport() {
        return true;
    }

    public List<String> getFieldsToExcludeFromExport() {
        return fieldsToExcludeFromExport;
    }

    public LinkedHashMap<String, String> getExcelHeaders() {
        return excelHeaders;
    }

    /**
     * @return the record's fields (all the data set's attributes when none were set) and calculated fields
     */
    public Map<String, Object> convertBeanToMap(Object record, IDIFContext context) throws ConfigurationException {
        return toMap(record, null, fields.isEmpty() ? dataSet.getAttributeList() : fields);
    }

    @Override
    public Map<String, Object> getResponse(IDIFContext context) throws ConfigurationException {
        try {
            RESTAction action = context.getRequest().getRestAction();
            // Each write runs only when no response is held yet and its flag is on; GET, or a
            // write action whose flag is off, falls through to the listing. DELETE takes the id
            // from the body's "id".
            if (actionResponse == null && action == RESTAction.POST && handlePOST) {
                actionResponse = getRESTfulExecutor().insert(getBeanAttributesFromJSONRequestBody(context));
            } else if (actionResponse == null && action == RESTAction.PUT && handlePUT) {
                actionResponse = getRESTfulExecutor().update(getBeanAttributesFromJSONRequestBody(context));
            } else if (actionResponse == null && action == RESTAction.DELETE && handleDELETE) {
                actionResponse = getRESTfulExecutor().delete(getBeanAttributesFromJSONRequestBody(context).get("id"));
            }
            if (actionResponse != null) {
                if (actionResponse.getData() != null) {
                    // Calculated fields are prepared for the single record before it is converted,
                    // as the listing does for its page.
                    prepareCalcFields(java.util.Collections.singletonList(actionResponse.getData()));
                }
                // A null record, as after a DELETE, gives an action response with no record map.
                return actionResponse(actionResponse.getData() == null ? null : convertBeanToMap(actionResponse.getData(), context));
            }
            Map<String, Object> response = new LinkedHashMap<>();
            Query<T> listing = listingQuery(context);
            // Counted before paging, so total is the number of all filtered records, not of this
            // page.
            long total = listing.count();
            Integer limit = limit(context);
            // Without a limit every record from start on is returned, using Integer.MAX_VALUE as
            // the page size.
            List<T> records = listing.filterResults(start(context), limit == null ? Integer.MAX_VALUE : limit).asList();
            prepareCalcFields(records);
            List<Map<String, Object>> result = new ArrayList<>();
            for (T record : records) {
                // With no response filters, allMatch is true and every record of the page is kept.
                if (datasetResponseFilters.stream().allMatch(filter -> filter.test(record))) {
                    result.add(convertBeanToMap(record, context));
                }
            }
            response.put("success", true);
            response.put("total", total);
            response.put("result", result);
            // The pinned filters' descriptions are added only when at least one filter is pinned.
            if (!pinnedFilters.isEmpty()) {
                List<Map<String, Object>> pinned = new ArrayList<>();
                for (PinnedFilter pinnedFilter : pinnedFilters.values()) {
                    pinned.add(pinnedFilter.toMap());
                }
                response.put("pinnedFilters", pinned);
            }
            return response;
        } catch (DataSetException e) {
            // Data set failures reach the caller as ConfigurationException, with the original as
            // cause.
            throw new ConfigurationException(e.getMessage(), e);
        }
    }

    @Override
    public RawData getRawData(IDIFContext context) throws ConfigurationException {
        try {
            // Uses the same once-prepared query but without paging, so every filtered and sorted
            // record is returned.
            return new RawData(listingQuery(context).asList());
        } catch (DataSetException e) {
            throw new ConfigurationException(e.getMessage(), e);
        }
    }

    /**
     * The query of a listing: the grid's filters, then (once) the request's filters, or those saved
     * for its grid, and the sorts.
     */
    private Query<T> listingQuery(IDIFContext context) throws DataSetException {
        if (!listingPrepared) {
            listingPrepared = true;
            for (String field : fields) {
                // Only fields without a dot are added to the query's field list; relation paths
                // are not passed to addField.
                if (!field.contains(".")) {
                    query.addField(field);
                }
            }
            Object filters = context.getRequest().getParameter("filters");
            Object gridID = context.getRequest().getParameter("_gridID");
            // A "filters" parameter, even an empty one, keeps the saved filters from being read; a
            // blank value then adds no filter at all.
            if (filters == null && gridID != null) {
                filters = context.getSession().getAttribute(SAVED_FILTERS + gridID.toString().toLowerCase());
            }
            List<String> filtered = filters != null && !filters.toString().isBlank() ? addRequestFilters(filters.toString(), context)
                    : new ArrayList<>();
            for (PinnedFilter pinnedFilter : pinnedFilters.values()) {
                // The default applies only when the request did not filter that field, compared in
                // lower case. For example, pinned "State" with default "A" is skipped when the
                // request filters "state".
                if (pinnedFilter.getDefaultValue() != null && !filtered.contains(pinnedFilter.getField().toLowerCase())) {
                    applyFilter(pinnedFilter, pinnedFilter.getField(), pinnedFilter.getDefaultType(), pinnedFilter.getDefaultValue(), null, context);
                }
            }
            Object selectedIDs = context.getRequest().getParameter("selectedIDs");
            // The selection is stored only when the request carries both "selectedIDs" and
            // "_gridID".
            if (selectedIDs != null && gridID != null) {
                GridSelectionHandler.getSelectionHandler(context.getSession(),
                        GridSelectionHandler.getSelectionHandlerSessionID(context.getRequest().getStage(), gridID.toString()))
                        .setSelectedRecordsIDs(selectedIDs.toString());
            }
            for (Sort sort : mandatorySorts) {
                query.addSort(sort);
            }
            Object sort = context.getRequest().getParameter("sort");
            if (!noSort && sort != null && !sort.toString().isBlank()) {
                String attribute = sort.toString();
                // A sort on a calculated field uses that field's order-by attribute instead. When
                // that attribute is null, no sort is added and the default sorts are skipped too.
                ICalcField calcField = calculatedFields.get(attribute);
                if (calcField != null) {
                    attribute = calcField.getOrderByField();
                }
                if (attribute != null) {
                    // "DESC" in any case sorts descending; any other value of "dir", or none,
                    // sorts ascending.
                    query.addSort(new Sort("DESC".equalsIgnoreCase(String.valueOf(context.getRequest().getParameter("dir")))
                            ? SortMode.DESCENDING : SortMode.ASCENDING, attribute));
                }
            } else if (!noSort) {
                for (Sort defaultSort : defaultSorts) {
                    query.addSort(defaultSort);
                }
            }
        }
        return query;
    }

    /**
     * Adds the filters of a JSON array of {"field", "operation", "value", "endValue"}; an operation is
     * a filter operation's code (=, <>, in, not in, is null, is not null, between, >, <, >=, <=, like)
     * or its short name (eq, eq_i, n_eq, gt, gte, lt, let, like, in, n_in, bt); on a pinned field
     * without one, the pinned filter's. A pinned filter's custom logic takes the place of the filter.
     *
     * @return the fields filtered (lower case)
     */
    private List<String> addRequestFilters(String filters, IDIFContext context) throws DataSetException {
        List<String> filtered = new ArrayList<>();
        JSONArray array;
        try {
            array = new JSONArray(filters);
        } catch (JSONException e) {
            // Text that is not a JSON array fails the whole listing with a DataSetException.
            throw new DataSetException("Grid filters are not a JSON array: " + filters, e);
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject filter = array.getJSONObject(i);
            // A filter object without "field" makes getString throw JSONException, which is not
            // caught here.
            String field = filter.getString("field");
            PinnedFilter pinnedFilter = pinnedFilters.get(field.toLowerCase());
            String operation = filter.optString("operation", null);
            String value = filter.optString("value", null);
            String endValue = filter.optString("endValue", null);
            // No operation on a pinned field takes the pinned type, and no operation elsewhere
            // means "eq", that is EQUALS. An unknown code maps to null and is refused. For example
            // {"field":"age","operation":"gte","value":"18"} gives GRATER_OR_EQUALS_THAN on age.
            FilterType type = operation == null && pinnedFilter != null ? pinnedFilter.getType() : OPERATIONS.get(operation == null ? "eq" : operation);
            if (type == null) {
                throw new DataSetException("Grid filter operation \"" + operation + "\" is not supported");
            }
            applyFilter(pinnedFilter, field, type, value, endValue, context);
            // Recorded even when custom logic replaced the plain filter, so the pinned default is
            // not added on top.
            filtered.add(field.toLowerCase());
        }
        return filtered;
    }

    private void applyFilter(PinnedFilter pinnedFilter, String field, FilterType type, String value, String endValue, IDIFContext context)
            throws DataSetException {
        // Custom logic receives only the start value; the filter type and endValue are not passed
        // to it.
        if (pinnedFilter == null || pinnedFilter.getCustomLogic() == null) {
            query.addFilter(new Filter(field, type, value, endValue));
            return;
        }
        try {
            pinnedFilter.getCustomLogic().applyDatasetFilters(pinnedFilter, value, query, context);
        } catch (Exception e) {
            // Any failure of the custom logic is wrapped, with the field named in the message.
            throw new DataSetException("Pinned filter " + field + ": " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private T newRecord() throws DataSetException {
        Class<T> type = dataSet.getBeanClass();
        // A data set with no bean class cannot create records, so inserts fail here.
        if (type == null) {
            throw new DataSetException("The grid's data set cannot make new records");
        }
        try {
            // GenericBeanAttributes is built directly; any other class needs a no-argument
            // constructor, and a failure is reported as a DataSetException.
            return type == GenericBeanAttributes.class ? (T) new GenericBeanAttributes() : type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DataSetException("Cannot make a new " + type.getSimpleName(), e);
        }
    }

    /**
     * Sets the record's attributes from text: through its setters, else its fields (ignoring case;
     * "relation.id" sets the relation to the entity with that id), or on a GenericBeanAttributes.
     */
    private static void setAttributes(Object record, Map<String, String> values) throws DataSetException {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Generic beans take each key as it is, including a ".id" suffix, with no conversion.
            if (record instanceof GenericBeanAttributes) {
                ((GenericBeanAttributes) record).setAttribute(entry.getKey(), entry.getValue());
                continue;
            }
            // "person.id" becomes "person", so setPerson receives the entity that convert looks up
            // by that id.
            String name = entry.getKey().endsWith(".id") ? entry.getKey().substring(0, entry.getKey().length() - 3) : entry.getKey();
            Method setter = null;
            for (Method method : record.getClass().getMethods()) {
                // Matches names ignoring case among one-argument public methods; if several match,
                // the last one listed by getMethods wins.
                if (method.getName().equalsIgnoreCase("set" + name) && method.getParameterCount() == 1) {
                    setter = method;
                }
            }
            // Fields are searched only when no setter matched. When neither matches, the value is
            // skipped without error.
            Field field = setter == null ? field(record.getClass(), name) : null;
            try {
                if (setter != null) {
                    setter.invoke(record, convert(entry.getValue(), setter.getParameterTypes()[0]));
                } else if (field != null) {
                    field.setAccessible(true);
                    field.set(record, convert(entry.getValue(), field.getType()));
                }
            } catch (ReflectiveOperationException | ParseException | IllegalArgumentException e) {
                throw new DataSetException("Value \"" + entry.getValue() + "\" does not suit " + entry.getKey(), e);
            }
        }
    }

    private static Field field(Class<?> type, String name) {
        // Searches the class first and then each superclass up to Object, and returns the first
        // non-static field whose name matches ignoring case.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equalsIgnoreCase(name) && !Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            }
        }
        return null;
    }

    private static Object convert(String value, Class<?> type) throws ReflectiveOperationException, ParseException, DataSetException {
        // Null always gives null, and an empty string gives null for every type except String,
        // which keeps "". A null then fails for a primitive parameter.
        if (value == null || (value.isEmpty() && type != String.class)) {
            return null;
        } else if (type == Long.class || type == long.class) {
            return Long.valueOf(value);
        } else if (type == Integer.class || type == int.class) {
            return Integer.valueOf(value);
        } else if (type == Short.class || type == short.class) {
            return Short.valueOf(value);
        } else if (type == Double.class || type == double.class) {
            return Double.valueOf(value);
        } else if (type == BigDecimal.class) {
            return new BigDecimal(value);
        } else if (type == Boolean.class || type == boolean.class) {
            // Only "true" in any case or "1" gives true; any other text gives false without error.
            return "true".equalsIgnoreCase(value) || "1".equals(value);
        } else if (type == Character.class || type == char.class) {
            return value.charAt(0);
        } else if (Date.class.isAssignableFrom(type)) {
            // A timestamp (yyyy-MM-dd HH:mm:ss, as DateUtils.dateToTimestampString gives it) or a simple date
            Date date = value.length() > 10 ? java.sql.Timestamp.valueOf(value) : DateUtils.stringToSimpleDate(value);
            // A Timestamp target gets a Timestamp; every other Date type gets whatever the parse
            // produced.
            return type == java.sql.Timestamp.class ? new java.sql.Timestamp(date.getTime()) : date;
        } else if (type != String.class) {
            // Any other type must have a static getDataSetInstance, which is invoked without an
            // instance; the value is the id looked up in that data set. If the method is missing,
            // NoSuchMethodException is reported by setAttributes.
            Method getDataSetInstance = type.getMethod("getDataSetInstance");
            return ((IDataSet<?>) getDataSetInstance.invoke(null)).get(value);
        }
        return value;
    }
}
