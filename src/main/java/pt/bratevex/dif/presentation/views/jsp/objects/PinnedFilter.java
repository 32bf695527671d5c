package pt.bratevex.dif.presentation.views.jsp.objects;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.utils.Option;

/**
 * A filter of a grid that its page always shows, on one field: its title, its list of values (an
 * AJAX source or options), the value it starts with, and custom logic in place of the plain filter.
 */
public class PinnedFilter {

    private final String field;
    private final FilterType type;
    private String name;
    private String lovURL;
    private List<? extends Option<?>> lovOptions;
    private FilterType defaultType;
    private String defaultValue;
    private IPinnedFilterDataSetFilter customLogic;

    /** @param type the filter's operation when the request names none */
    public PinnedFilter(String field, FilterType type) {
        this.field = field;
        this.type = type;
    }

    public PinnedFilter named(String name) {
        this.name = name;
        return this;
    }

    /** @param url the AJAX source of the list of values ("stage:event?parameters") */
    public PinnedFilter lov(String url) {
        this.lovURL = url;
        return this;
    }

    public PinnedFilter lov(List<? extends Option<?>> options) {
        this.lovOptions = options;
        return this;
    }

    /** The filter applied while the request brings none on the field. */
    public PinnedFilter defaultValue(FilterType type, String value) {
        this.defaultType = type;
        this.defaultValue = value;
        return this;
    }

    public PinnedFilter filterCustomLogic(IPinnedFilterDataSetFilter customLogic) {
        this.customLogic = customLogic;
        return this;
    }

    public String getField() {
        return field;
    }

    public FilterType getType() {
        return type;
    }

    public FilterType getDefaultType() {
        return defaultType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public IPinnedFilterDataSetFilter getCustomLogic() {
        return customLogic;
    }

    /** @return what the page needs to show the filter */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("field", field);
        map.put("name", name == null ? field : name);
        map.put("type", type);
        map.put("defaultValue", defaultValue);
        if (lovURL != null) {
            map.put("lov", lovURL);
        } else if (lovOptions != null) {
            Map<String, String> options = new LinkedHashMap<String, String>();
            for (Option<?> option : lovOptions) {
                options.put(option.getKey(), String.valueOf(option.getValue()));
            }
            map.put("lov", options);
        }
        return map;
    }
}
