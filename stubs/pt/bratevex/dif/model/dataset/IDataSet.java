/* Stand-in for the framework's IDataSet: a set of records that can be queried, read by id, added to, changed and deleted from. */
package pt.bratevex.dif.model.dataset;

import pt.bratevex.utils.common.collections.CaseInsentiveArrayList;

public interface IDataSet<T> {

    Query<T> query();

    /** The record with the id (given as text), or null. */
    T get(String id) throws DataSetException;

    default T get(Long id) throws DataSetException {
        return get(id == null ? null : id.toString());
    }

    T insert(T bean) throws DataSetException;

    T update(T bean) throws DataSetException;

    /** Deletes the record with the id; false when there was none. */
    boolean delete(String id) throws DataSetException;

    /** Deletes the record (by its "id" attribute); false when there was none. */
    default boolean delete(T bean) throws DataSetException {
        Object id = new pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo(bean).getAttribute("id");
        return id != null && delete(id.toString());
    }

    /** The class of the records (null when not known). */
    Class<T> getBeanClass();

    /** The names of the records' attributes. */
    CaseInsentiveArrayList getAttributeList();
}
