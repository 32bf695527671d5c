/*
 * Describes a dashboard indicator whose records come from getData in a subclass, while this class
 * keeps the chart settings, the ordered series and the filters. Series are added one by one
 * through addSeries, or rebuilt wholesale by setValues, which writes any field of this class or a
 * subclass named in a string map by reflection. The series getters flatten the list back into the
 * comma-separated shape setValues reads. getValueFieldList joins the series value fields with the
 * right-axis fields to tell data providers which columns to send.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dataminer.definition.ChartType;
import pt.bratevex.dif.dataminer.definition.Filter;
import pt.bratevex.dif.dataminer.definition.IIndicator;
import pt.bratevex.dif.dataminer.definition.IndicatorSeries;
import pt.bratevex.dif.dataminer.session.DDMSession;
import pt.bratevex.dif.presentation.ajax.IJSONRawResponse;

/**
 * A dashboard indicator: its chart (series, axes, legend...), filters and who sees and edits it.
 * Its records have the fields id, key, desc and the series' value fields.
 */
public abstract class AbstractIndicator implements IIndicator {

    /**
     * When any one of these keys is present in the map given to setValues, it rebuilds the whole
     * series list.
     */
    private static final List<String> SERIES_VALUES = Arrays.asList("chartTypes", "unitNames", "unitDescriptions", "valueFields");

    private String id;
    private String title;
    private String description;
    private String groupTitle;
    private String descriptionTitle;
    private String xAxisTitle;
    private String yAxisTitle;
    private String yAxisTitleRight;
    private List<String> yAxisFieldsRight;
    private boolean legend;
    private boolean timeKeys;
    private boolean useMinutes;
    private boolean hideMarkers;
    private Long maxValue;
    private Long autoRefreshInterval;
    private Integer limitTopRecords;
    private boolean editable;
    /**
     * Visible unless set otherwise; through setValues, any text other than "true" in any case,
     * empty included, clears it.
     */
    private boolean visible = true;
    private String visibleFor;
    private List<String> restrictToGroups;
    private List<String> restrictToProfiles;
    /**
     * Starts as DEFINITION; setValues converts its text with valueOf, so the text must be an exact
     * constant name.
     */
    private INDICATOR_ORIGINS origyn = INDICATOR_ORIGINS.DEFINITION;
    /**
     * The order of this list sets each series' place: addSeries appends, and the joined getters
     * and getValueFieldList follow that order.
     */
    private List<IndicatorSeries> series = new ArrayList<IndicatorSeries>();
    private List<Filter> filters = new ArrayList<Filter>();

    protected AbstractIndicator() {
    }

    protected AbstractIndicator(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * @param parameters values of the indicator's filters, by filter id (or null: the request's)
     * @return the indicator's records
     */
    public abstract IJSONRawResponse getData(IDIFContext context, Map<String, Object> parameters) throws Exception;

    /** Adds a series whose values are in the field "value", "value2", "value3"... by its place. */
    public void addSeries(ChartType chartType, String unitName, String unitDescription) {
        // The field name comes from the place the new series takes: no series yet gives "value",
        // one existing gives "value2", two give "value3".
        addSeries(chartType, unitName, unitDescription, series.isEmpty() ? "value" : "value" + (series.size() + 1));
    }

    public void addSeries(ChartType chartType, String unitName, String unitDescription, String valueField) {
        series.add(new IndicatorSeries(chartType, unitName, unitDescription, valueField));
    }

    /**
     * Plots the fields on a second axis, on the right.
     *
     * @param fields the fields, comma-separated
     */
    public void addSecondaryYAxis(String title, String fields) {
        yAxisTitleRight = title;
        // Splits on commas without trimming, so "a, b" yields "a" and " b"; null or empty text
        // sets the right-axis fields to an empty list.
        yAxisFieldsRight = fields == null || fields.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(fields.split(",")));
    }

    /** @return the fields with values: those of the series, then those of the right axis */
    public List<String> getValueFieldList() {
        // Series value fields come first in series order, then the right-axis fields; a field
        // named in both appears twice.
        List<String> fields = new ArrayList<String>();
        for (IndicatorSeries item : series) {
            fields.add(item.getValueField());
        }
        if (yAxisFieldsRight != null) {
            fields.addAll(yAxisFieldsRight);
        }
        return fields;
    }

    public Filter getFilterById(String filterID) {
        for (Filter filter : filters) {
            // Compares ignoring case and returns the first match; a filter with a null id never
            // matches, and a null filterID finds none.
            if (filter.getId() != null && filter.getId().equalsIgnoreCase(filterID)) {
                return filter;
            }
        }
        return null;
    }

    /** An editable indicator is edited by the users whose active dashboard profile administers. */
    @Override
    public boolean hasEditAccessToIndicator(IDIFSession session) {
        // Checked in order: a non-editable indicator or a user who is not logged in is refused
        // before the dashboard session is consulted, and a null active profile also refuses.
        return editable && session.isLogged() && DDMSession.getInstance(session).getActiveProfile() != null
                && DDMSession.getInstance(session).getActiveProfile().isAdminMode();
    }

    /**
     * Sets the properties named in the map (lists comma-separated; the series from chartTypes,
     * unitNames, unitDescriptions and valueFields, by place). The id stays.
     */
    @Override
    public void setValues(Map<String, String> values) {
        // Walks from the runtime class up to Object, so fields declared in subclasses, such as the
        // query of an SQL indicator, are set too.
        for (Class<?> type = getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                String name = field.getName();
                // Only names present in the map are touched; id, series and filters are never
                // written here, and static fields are skipped.
                if (!values.containsKey(name) || "id".equals(name) || "series".equals(name) || "filters".equals(name)
                        || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String value = values.get(name);
                Class<?> fieldType = field.getType();
                // Null or empty text gives false for a boolean field and null for any other.
                // Otherwise booleans use Boolean.valueOf, Long and Integer parse and throw
                // NumberFormatException on bad text, List fields become a new mutable list split
                // on commas, the origin enum uses valueOf, and all other fields get the text as
                // is.
                Object converted = value == null || value.isEmpty() ? (fieldType == boolean.class ? Boolean.FALSE : null)
                        : fieldType == boolean.class ? Boolean.valueOf(value)
                        : fieldType == Long.class ? Long.valueOf(value)
                        : fieldType == Integer.class ? Integer.valueOf(value)
                        : fieldType == List.class ? new ArrayList<String>(Arrays.asList(value.split(",")))
                        : fieldType == INDICATOR_ORIGINS.class ? INDICATOR_ORIGINS.valueOf(value) : value;
                try {
                    // Needed because the fields are private; field.set throws
                    // IllegalArgumentException when the converted value does not fit the field's
                    // type.
                    field.setAccessible(true);
                    field.set(this, converted);
                } catch (IllegalAccessException e) {
                    // Wrapped as unchecked because the method declares no checked exception.
                    throw new IllegalStateException(e);
                }
            }
        }
        // Runs only when at least one of the series keys is in the map.
        if (!java.util.Collections.disjoint(values.keySet(), SERIES_VALUES)) {
            // Keys left out of the map fall back to the current series joined back into text;
            // these reads must happen before the list is replaced below.
            List<String> chartTypes = split(values.containsKey("chartTypes") ? values.get("chartTypes") : getChartTypes());
            List<String> unitNames = split(values.containsKey("unitNames") ? values.get("unitNames") : getUnitNames());
            List<String> unitDescriptions = split(values.containsKey("unitDescriptions") ? values.get("unitDescriptions") : getUnitDescriptions());
            List<String> valueFields = split(values.containsKey("valueFields") ? values.get("valueFields") : getValueFields());
            // The new list has one series per chart type, so an empty chartTypes leaves no series
            // at all, and extra unit or field entries are ignored.
            series = new ArrayList<IndicatorSeries>();
            for (int i = 0; i < chartTypes.size(); i++) {
                // Chart types and value fields are trimmed, units are not. A missing unit gives
                // null and a missing value field gets the default name: chartTypes "BAR,LINE" with
                // valueFields "v1" gives fields "v1" and "value2". An unknown chart type name
                // throws IllegalArgumentException from valueOf.
                series.add(new IndicatorSeries(ChartType.valueOf(chartTypes.get(i).trim()), item(unitNames, i), item(unitDescriptions, i),
                        i < valueFields.size() ? valueFields.get(i).trim() : i == 0 ? "value" : "value" + (i + 1)));
            }
        }
    }

    private static List<String> split(String value) {
        // Null or empty text gives a new empty list; String.split drops trailing empty entries, so
        // "kg,," gives only "kg".
        return value == null || value.isEmpty() ? new ArrayList<String>() : Arrays.asList(value.split(","));
    }

    private static String item(List<String> list, int index) {
        // An index past the end gives null rather than an exception, as when fewer units than
        // chart types are given.
        return index < list.size() ? list.get(index) : null;
    }

    private String joinSeries(Function<IndicatorSeries, Object> property) {
        List<String> items = new ArrayList<String>();
        for (IndicatorSeries item : series) {
            Object value = property.apply(item);
            // A null property becomes an empty entry, so two series with units "kg" and null join
            // to "kg,".
            items.add(value == null ? "" : value.toString());
        }
        return String.join(",", items);
    }

    public String getChartTypes() {
        // Each chart type is written through its toString.
        return joinSeries(IndicatorSeries::getChartType);
    }

    public String getUnitNames() {
        return joinSeries(IndicatorSeries::getUnitName);
    }

    public String getUnitDescriptions() {
        return joinSeries(IndicatorSeries::getUnitDescription);
    }

    public String getValueFields() {
        return joinSeries(IndicatorSeries::getValueField);
    }

    @Override
    public String getId() {
        return id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    @Override
    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public void setDescriptionTitle(String descriptionTitle) {
        this.descriptionTitle = descriptionTitle;
    }

    public void setyAxisTitle(String yAxisTitle) {
        this.yAxisTitle = yAxisTitle;
    }

    @Override
    public List<String> getyAxisFieldsRight() {
        return yAxisFieldsRight;
    }

    public void setLegend(boolean legend) {
        this.legend = legend;
    }

    public void setTimeKeys(boolean timeKeys) {
        this.timeKeys = timeKeys;
    }

    public boolean isUseMinutes() {
        return useMinutes;
    }

    public void setUseMinutes(boolean useMinutes) {
        this.useMinutes = useMinutes;
    }

    public void setHideMarkers(boolean hideMarkers) {
        this.hideMarkers = hideMarkers;
    }

    public void setMaxValue(Long maxValue) {
        this.maxValue = maxValue;
    }

    /** @param autoRefreshInterval milliseconds between refreshes of the chart */
    public void setAutoRefreshInterval(long autoRefreshInterval) {
        // The primitive argument is boxed into the Long field, so this setter cannot clear it;
        // only setValues with empty text sets it back to null.
        this.autoRefreshInterval = autoRefreshInterval;
    }

    public Integer getLimitTopRecords() {
        return limitTopRecords;
    }

    public void setLimitTopRecords(Integer limitTopRecords) {
        this.limitTopRecords = limitTopRecords;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    /**
     * Protected, so outside a subclass editability changes only through setValues.
     */
    protected void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public String getVisibleFor() {
        return visibleFor;
    }

    @Override
    public List<String> getRestrictToGroups() {
        return restrictToGroups;
    }

    @Override
    public List<String> getRestrictToProfiles() {
        return restrictToProfiles;
    }

    @Override
    public INDICATOR_ORIGINS getOrigyn() {
        return origyn;
    }

    @Override
    public void setOrigyn(INDICATOR_ORIGINS origyn) {
        this.origyn = origyn;
    }

    @Override
    public List<IndicatorSeries> getSeries() {
        return series;
    }

    @Override
    public List<Filter> getFilters() {
        return filters;
    }
}
