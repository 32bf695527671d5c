/* Stand-in for the framework's Query: equality conditions and sort orders gathered on a data set, run by that data set. */
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.List;

public abstract class Query<T> {

    /** An "attribute equals value" condition; the value is given as text. */
    protected record Condition(String attribute, String value) {
    }

    protected record Sort(String attribute, SortMode mode) {
    }

    protected final List<Condition> conditions = new ArrayList<>();
    protected final List<Sort> sorts = new ArrayList<>();

    public Query<T> equals(String attribute, String value) {
        conditions.add(new Condition(attribute, value));
        return this;
    }

    public Query<T> sortBy(String attribute, SortMode mode) {
        sorts.add(new Sort(attribute, mode));
        return this;
    }

    public List<T> asList() throws DataSetException {
        return run(null);
    }

    /** The first matching record in sort order, or null when none matches. */
    public T singleValue() throws DataSetException {
        List<T> result = run(1);
        return result.isEmpty() ? null : result.get(0);
    }

    /** Runs the query, returning at most maxResults records (all when null). */
    protected abstract List<T> run(Integer maxResults) throws DataSetException;
}
