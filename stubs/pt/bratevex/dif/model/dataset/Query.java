/* Stand-in for the framework's Query: filters, filter sets, joins, sorts, fields and paging gathered on a data set, run by that data set. */
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Query<T> {

    protected final List<Filter> filters = new ArrayList<>();
    protected final List<FilterSet<T>> filterSets = new ArrayList<>();
    protected final List<Sort> sorts = new ArrayList<>();
    protected final Map<String, JoinType> joins = new LinkedHashMap<>();
    protected final List<String> fields = new ArrayList<>();
    protected boolean distinct;
    protected boolean returnOnlySelectedFields;
    protected Integer firstResult;
    protected Integer maxResults;

    public Query<T> addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    public Query<T> equals(String attribute, String value) {
        return addFilter(new Filter(attribute, FilterType.EQUALS, value));
    }

    public Query<T> like(String attribute, String value) {
        return addFilter(new Filter(attribute, FilterType.LIKE, value));
    }

    /** The attribute is one of the values. */
    public Query<T> in(String attribute, Collection<?> values) {
        StringBuilder list = new StringBuilder();
        for (Object value : values) {
            list.append(list.length() == 0 ? "'" : ",'").append(String.valueOf(value).replace("'", "''")).append("'");
        }
        return addFilter(new Filter(attribute, FilterType.IN, list.toString()));
    }

    public Query<T> graterOrEqualsThan(String attribute, String value) {
        return addFilter(new Filter(attribute, FilterType.GRATER_OR_EQUALS_THAN, value));
    }

    public Query<T> lesserOrEqualsThan(String attribute, String value) {
        return addFilter(new Filter(attribute, FilterType.LESSER_OR_EQUALS_THAN, value));
    }

    /** A new filter set of this query; its filters are combined with the operator. */
    public FilterSet<T> addFilterSet(ConditionOperator operator) {
        FilterSet<T> filterSet = new FilterSet<>(operator);
        filterSets.add(filterSet);
        return filterSet;
    }

    public FilterSet<T> filterSet(ConditionOperator operator) {
        return addFilterSet(operator);
    }

    public Query<T> sortBy(String attribute, SortMode mode) {
        sorts.add(new Sort(mode, attribute));
        return this;
    }

    public Query<T> addSort(Sort sort) {
        sorts.add(sort);
        return this;
    }

    /** Joins the relation (a path such as "a.b", or a relation of an entity's FK()). */
    public Query<T> addJoin(Object relation, JoinType joinType) {
        joins.put(relation.toString(), joinType);
        return this;
    }

    /** Limits the records' attributes to the fields added (with setDistinct, the distinct combinations). */
    public Query<T> addField(String field) {
        fields.add(field);
        return this;
    }

    /** With fields added, reads only those fields into the records. */
    public Query<T> setReturnOnlySelectedFields(boolean returnOnlySelectedFields) {
        this.returnOnlySelectedFields = returnOnlySelectedFields;
        return this;
    }

    public Query<T> setDistinct(boolean distinct) {
        this.distinct = distinct;
        return this;
    }

    /** Pages the result: from the record at first (0 based), at most max records. */
    public Query<T> filterResults(int first, int max) {
        this.firstResult = first;
        this.maxResults = max;
        return this;
    }

    public List<T> asList() throws DataSetException {
        return run();
    }

    /** The first matching record in sort order, or null when none matches. */
    public T singleValue() throws DataSetException {
        Integer max = maxResults;
        maxResults = 1;
        try {
            List<T> result = run();
            return result.isEmpty() ? null : result.get(0);
        } finally {
            maxResults = max;
        }
    }

    /** Hands each record of the result to the processor, in order. */
    public void processList(AbstractBasicListProcessor<T> processor) throws DataSetException {
        for (T record : run()) {
            processor.countRecord();
            processor.processBean(record);
        }
    }

    /** How many records match the filters (paging aside). */
    public abstract long count() throws DataSetException;

    protected abstract List<T> run() throws DataSetException;
}
