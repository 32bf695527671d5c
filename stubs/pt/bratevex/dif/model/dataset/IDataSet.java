/* Stand-in for the framework's IDataSet: a set of records that can be queried and added to. */
package pt.bratevex.dif.model.dataset;

public interface IDataSet<T> {

    Query<T> query();

    T insert(T bean) throws DataSetException;
}
