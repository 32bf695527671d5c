/* Stand-in for the framework's data-bean base: a repository bean read by attribute name (dotted names walk its associations), and a bean read by its ID. */
package pt.bratevex.dif.model.utils;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.utils.common.IBeanAttributes;

public abstract class AbstractBeanAttributes implements IBeanAttributes {

    @Override
    public Object getAttribute(String attributeName) {
        return new BeanAttributesWrapperForPojo(this).getAttribute(attributeName);
    }

    @Override
    public String getAttributeAsString(String attributeName) {
        return new BeanAttributesWrapperForPojo(this).getAttributeAsString(attributeName);
    }

    /** The stored bean of the class with this ID, or null when the ID is null or not stored. */
    protected static <T> T getInstance(Class<T> beanClass, Object id) {
        try {
            return id == null ? null : DIFRepositoryFactory.getDataSetInstance(beanClass).get(id.toString());
        } catch (DataSetException e) {
            throw new IllegalStateException("Cannot read " + beanClass.getSimpleName() + " " + id, e);
        }
    }
}
