/* Stand-in for the framework's dashboard Filter: a filter of an indicator (its id, type, SQL fragment, list of values from an SQL, a data set or fixed items, default value and bound profile). */
package pt.bratevex.dif.dataminer.definition;

import java.util.Map;

import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.IBeanAttributes;

public class Filter implements Cloneable {

    private String id;
    private FilterType type;
    private String title;
    private String description;
    private String filterSQLTemplate;
    private String lovQuerySQL;
    private String defaultValue;
    private String bindToProfileID;
    private String dataSetDescField;
    private Map<String, String> lovItems;
    private IDataSet<IBeanAttributes> filterDataset;

    public Filter(String id, FilterType type, String title, String filterSQLTemplate, String defaultValue) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.filterSQLTemplate = filterSQLTemplate;
        this.defaultValue = defaultValue;
    }

    /** A filter of its own with this one's values. */
    @Override
    public Filter clone() {
        try {
            return (Filter) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the properties named in the map (lovItems as "key=value,..."; type by its name). */
    public void setValues(Map<String, String> values) {
        if (values.containsKey("id")) id = values.get("id");
        if (values.containsKey("type")) type = values.get("type") == null ? null : FilterType.valueOf(values.get("type"));
        if (values.containsKey("title")) title = values.get("title");
        if (values.containsKey("description")) description = values.get("description");
        if (values.containsKey("filterSQLTemplate")) filterSQLTemplate = values.get("filterSQLTemplate");
        if (values.containsKey("lovQuerySQL")) lovQuerySQL = values.get("lovQuerySQL");
        if (values.containsKey("defaultValue")) defaultValue = values.get("defaultValue");
        if (values.containsKey("bindToProfileID")) bindToProfileID = values.get("bindToProfileID");
        if (values.containsKey("dataSetDescField")) dataSetDescField = values.get("dataSetDescField");
        if (values.containsKey("lovItems")) lovItems = values.get("lovItems") == null ? null : CollectionUtils.keyValueStringToMap(values.get("lovItems"));
    }

    public String getId() {
        return id;
    }

    public FilterType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFilterSQLTemplate() {
        return filterSQLTemplate;
    }

    public String getLovQuerySQL() {
        return lovQuerySQL;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getBindToProfileID() {
        return bindToProfileID;
    }

    public String getDataSetDescField() {
        return dataSetDescField;
    }

    public Map<String, String> getLovItems() {
        return lovItems;
    }

    public IDataSet<IBeanAttributes> getFilterDataset() {
        return filterDataset;
    }
}
