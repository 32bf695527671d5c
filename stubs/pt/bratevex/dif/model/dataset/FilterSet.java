/* Stand-in for the framework's FilterSet: filters combined by one operator (AND / OR). */
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.List;

public class FilterSet<T> {

    private final ConditionOperator operator;
    private final List<Filter> filters = new ArrayList<>();

    public FilterSet(ConditionOperator operator) {
        this.operator = operator;
    }

    public ConditionOperator getOperator() {
        return operator;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public FilterSet<T> addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    public FilterSet<T> equals(String attribute, String value) {
        return addFilter(new Filter(attribute, FilterType.EQUALS, value));
    }

    public FilterSet<T> notEquals(String attribute, String value) {
        return addFilter(new Filter(attribute, FilterType.NOT_EQUALS, value));
    }

    public FilterSet<T> like(String attribute, String value) {
        return addFilter(new Filter(attribute, FilterType.LIKE, value));
    }

    public FilterSet<T> isNull(String attribute) {
        return addFilter(new Filter(attribute, FilterType.IS_NULL));
    }

    public FilterSet<T> isNotNull(String attribute) {
        return addFilter(new Filter(attribute, FilterType.IS_NOT_NULL));
    }
}
