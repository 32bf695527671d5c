/* Stand-in for the framework's ListDataSet: an in-memory data set over a list of beans, queried by attribute. */
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;
import pt.bratevex.utils.common.IBeanAttributes;

public class ListDataSet<T> implements IDataSet<T> {

    private final List<T> list;

    public ListDataSet(List<T> list) {
        this.list = Collections.synchronizedList(new ArrayList<>(list));
    }

    @Override
    public Query<T> query() {
        return new Query<T>() {
            @Override
            protected List<T> run(Integer maxResults) {
                List<T> result = new ArrayList<>();
                synchronized (list) {
                    for (T item : list) {
                        if (matches(item, conditions)) {
                            result.add(item);
                        }
                    }
                }
                Comparator<T> order = null;
                for (Sort sort : sorts) {
                    Comparator<T> next = Comparator.comparing(item -> attribute(item, sort.attribute()), ListDataSet::compareValues);
                    next = sort.mode() == SortMode.DESCENDING ? next.reversed() : next;
                    order = order == null ? next : order.thenComparing(next);
                }
                if (order != null) {
                    result.sort(order);
                }
                return maxResults == null || result.size() <= maxResults ? result : result.subList(0, maxResults);
            }
        };
    }

    @Override
    public T insert(T bean) {
        list.add(bean);
        return bean;
    }

    private static boolean matches(Object item, List<Query.Condition> conditions) {
        for (Query.Condition condition : conditions) {
            Object value = attribute(item, condition.attribute());
            if (!Objects.equals(value == null ? null : value.toString(), condition.value())) {
                return false;
            }
        }
        return true;
    }

    private static Object attribute(Object item, String name) {
        IBeanAttributes bean = item instanceof IBeanAttributes ? (IBeanAttributes) item : new BeanAttributesWrapperForPojo(item);
        return bean.getAttribute(name);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
