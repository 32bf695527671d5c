/* Stand-in for the framework's ListDataSet: an in-memory data set over a list of beans (or GenericBeanAttributes records), queried by attribute. */
package pt.bratevex.dif.model.dataset;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;
import pt.bratevex.utils.common.AttributeDefinition;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;
import pt.bratevex.utils.common.collections.CaseInsentiveArrayList;

/**
 * Keeps records in a synchronized list and answers queries by scanning a copy of it. Matching
 * applies every plain filter and each non-empty filter set (AND or OR inside the set, AND between
 * sets). Then run sorts by the sorts in order, drops repeated field combinations when distinct is
 * set with fields, and cuts the page of maxResults records from firstResult. Joins and
 * returnOnlySelectedFields are not read in this stub, and TEXT or extended SQL filters throw
 * UnsupportedDataSetFeature. Records are found by their idAttribute's text, and update inserts the
 * bean when no record has its id.
 */
public class ListDataSet<T> implements IDataSet<T> {

    private final Class<T> type;
    private String idAttribute;
    private final List<T> list = Collections.synchronizedList(new ArrayList<>());
    protected CaseInsensitiveHashMap<AttributeDefinition> attributesDefinition;

    public ListDataSet(List<T> list) {
        this(null, "id", list);
    }

    public ListDataSet(Class<T> type, String idAttribute) {
        this(type, idAttribute, Collections.emptyList());
    }

    public ListDataSet(Class<T> type, String idAttribute, Collection<? extends T> data) {
        this.type = type;
        this.idAttribute = idAttribute;
        if (data != null) {
            list.addAll(data);
        }
    }

    /** The attribute that identifies a record (get, update, delete). */
    public void setIdAttribute(String idAttribute) {
        this.idAttribute = idAttribute;
    }

    public void setData(Collection<? extends T> data) {
        list.clear();
        list.addAll(data);
    }

    /** The records, as the query of a subclass may read them. */
    protected List<T> getData() throws DataSetException {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    @Override
    public Query<T> query() {
        return new Query<T>() {
            @Override
            protected List<T> run() throws DataSetException {
                List<T> result = matching(this);
                Comparator<T> order = null;
                for (Sort sort : sorts) {
                    Comparator<T> next = Comparator.comparing(item -> attribute(item, sort.getAttribute()), Values::compare);
                    next = sort.getMode() == SortMode.DESCENDING ? next.reversed() : next;
                    order = order == null ? next : order.thenComparing(next);
                }
                if (order != null) {
                    result.sort(order);
                }
                if (distinct && !fields.isEmpty()) {
                    Set<List<Object>> seen = new HashSet<>();
                    result.removeIf(item -> {
                        List<Object> key = new ArrayList<>();
                        for (String field : fields) {
                            key.add(attribute(item, field));
                        }
                        return !seen.add(key);
                    });
                }
                int from = Math.min(firstResult == null ? 0 : firstResult, result.size());
                int to = maxResults == null ? result.size() : Math.min(result.size(), from + maxResults);
                return new ArrayList<>(result.subList(from, to));
            }

            @Override
            public long count() throws DataSetException {
                return matching(this).size();
            }
        };
    }

    private List<T> matching(Query<T> query) throws DataSetException {
        List<T> result = new ArrayList<>();
        for (T item : getData()) {
            boolean matches = true;
            for (Filter filter : query.filters) {
                matches &= matches(item, filter);
            }
            for (FilterSet<T> set : query.filterSets) {
                if (!set.getFilters().isEmpty()) {
                    boolean or = set.getOperator() == ConditionOperator.OR;
                    boolean setMatches = !or;
                    for (Filter filter : set.getFilters()) {
                        setMatches = or ? setMatches || matches(item, filter) : setMatches && matches(item, filter);
                    }
                    matches &= setMatches;
                }
            }
            if (matches) {
                result.add(item);
            }
        }
        return result;
    }

    private static boolean matches(Object item, Filter filter) throws DataSetException {
        if (filter instanceof FilterExtendedSQL || filter.getType() == FilterType.TEXT) {
            throw new UnsupportedDataSetFeature("An in-memory data set cannot run " + (filter.getType() == null ? "SQL" : filter.getType()) + " filters");
        }
        Object value = attribute(item, filter.getAttribute());
        Class<?> valueType = value == null ? null : value.getClass();
        switch (filter.getType()) {
            case IS_NULL:
                return value == null;
            case IS_NOT_NULL:
                return value != null;
            case LIKE:
                return value != null && filter.getValue() != null && Pattern.compile(
                        Pattern.quote(Values.likePattern(filter.getValue())).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"),
                        Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value.toString()).matches();
            case IN:
            case NOT_IN:
                boolean found = value != null && Values.list(filter.getValue()).contains(value.toString());
                return filter.getType() == FilterType.IN ? found : !found;
            case EQUALS:
            case NOT_EQUALS:
                boolean equal = value == null ? filter.getValue() == null
                        : filter.getValue() != null && Values.compare(value, Values.convert(filter.getValue(), valueType)) == 0;
                return filter.getType() == FilterType.EQUALS ? equal : !equal;
            case BETWEEN:
                return value != null && Values.compare(value, Values.convert(filter.getValue(), valueType)) >= 0
                        && Values.compare(value, Values.convert(filter.getValue2(), valueType)) <= 0;
            case GRATER_THAN:
                return value != null && Values.compare(value, Values.convert(filter.getValue(), valueType)) > 0;
            case GRATER_OR_EQUALS_THAN:
                return value != null && Values.compare(value, Values.convert(filter.getValue(), valueType)) >= 0;
            case LESSER_OR_EQUALS_THAN:
                return value != null && Values.compare(value, Values.convert(filter.getValue(), valueType)) <= 0;
            case LESSER_THAN:
                return value != null && Values.compare(value, Values.convert(filter.getValue(), valueType)) < 0;
            default:
                throw new UnsupportedDataSetFeature("Filter " + filter.getType() + " is not supported");
        }
    }

    static Object attribute(Object item, String name) {
        IBeanAttributes bean = item instanceof IBeanAttributes ? (IBeanAttributes) item : new BeanAttributesWrapperForPojo(item);
        return bean.getAttribute(name);
    }

    /** The record with the id, or null; without a checked exception, as callers of a list's record expect. */
    @Override
    public T get(String id) {
        try {
            for (T item : getData()) {
                Object value = attribute(item, idAttribute);
                if (value != null && value.toString().equals(id)) {
                    return item;
                }
            }
        } catch (DataSetException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    @Override
    public T insert(T bean) {
        list.add(bean);
        return bean;
    }

    /** Adds a record with the id and the map's attributes (a data set of GenericBeanAttributes). */
    @SuppressWarnings("unchecked")
    public T insert(String id, Map<String, ?> attributes) {
        GenericBeanAttributes record = new GenericBeanAttributes();
        record.setAttribute(idAttribute, id);
        for (Map.Entry<String, ?> entry : attributes.entrySet()) {
            record.setAttribute(entry.getKey(), entry.getValue());
        }
        return insert((T) record);
    }

    @Override
    public T update(T bean) {
        Object id = attribute(bean, idAttribute);
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                Object itemId = attribute(list.get(i), idAttribute);
                if (itemId != null && id != null && itemId.toString().equals(id.toString())) {
                    list.set(i, bean);
                    return bean;
                }
            }
        }
        return insert(bean);
    }

    @Override
    public boolean delete(String id) throws DataSetException {
        T item = get(id);
        return item != null && list.remove(item);
    }

    public CaseInsensitiveHashMap<AttributeDefinition> getAttributesDefinition() {
        if (attributesDefinition == null) {
            detectAttributeDefinition();
        }
        return attributesDefinition;
    }

    /** Reads the attributes from the bean type's properties, or from the first record's names. */
    protected void detectAttributeDefinition() {
        CaseInsensitiveHashMap<AttributeDefinition> definition = new CaseInsensitiveHashMap<>();
        List<T> data;
        try {
            data = getData();
        } catch (DataSetException e) {
            throw new IllegalStateException(e);
        }
        Object first = data.isEmpty() ? null : data.get(0);
        if (first instanceof GenericBeanAttributes) {
            for (Map.Entry<String, Object> entry : ((GenericBeanAttributes) first).getAttributes().entrySet()) {
                definition.put(entry.getKey(), new AttributeDefinition(entry.getKey(),
                        entry.getValue() == null ? String.class : entry.getValue().getClass()));
            }
        } else if (type != null || first != null) {
            try {
                for (PropertyDescriptor property : Introspector.getBeanInfo(type != null ? type : first.getClass()).getPropertyDescriptors()) {
                    if (!"class".equals(property.getName()) && property.getReadMethod() != null) {
                        definition.put(property.getName(), new AttributeDefinition(property.getName(), property.getPropertyType()));
                    }
                }
            } catch (IntrospectionException e) {
                throw new IllegalStateException(e);
            }
        }
        attributesDefinition = definition;
    }

    @Override
    public Class<T> getBeanClass() {
        return type;
    }

    @Override
    public CaseInsentiveArrayList getAttributeList() {
        CaseInsentiveArrayList names = new CaseInsentiveArrayList();
        for (AttributeDefinition attribute : getAttributesDefinition().values()) {
            names.add(attribute.getName());
        }
        return names;
    }
}
