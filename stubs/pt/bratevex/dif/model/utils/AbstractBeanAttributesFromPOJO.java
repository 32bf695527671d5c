/* Stand-in for the framework's AbstractBeanAttributesFromPOJO: a plain object read as bean attributes by name (dotted names walk nested attributes), written by its subclass. */
package pt.bratevex.dif.model.utils;

import pt.bratevex.utils.common.IBeanAttributes;

public abstract class AbstractBeanAttributesFromPOJO implements IBeanAttributes {

    /** The attribute of this object alone (no dotted names). */
    protected abstract Object getAttributeNoGraphNavigation(String attributeName);

    public abstract void setAttribute(String attributeName, Object attributeValue);

    public abstract void setAttributeFromString(String attributeName, String attributeValue);

    @Override
    public Object getAttribute(String attributeName) {
        int dot = attributeName.indexOf('.');
        if (dot < 0) {
            return getAttributeNoGraphNavigation(attributeName);
        }
        Object first = getAttributeNoGraphNavigation(attributeName.substring(0, dot));
        return first == null ? null : (first instanceof IBeanAttributes ? (IBeanAttributes) first : new BeanAttributesWrapperForPojo(first))
                .getAttribute(attributeName.substring(dot + 1));
    }

    @Override
    public String getAttributeAsString(String attributeName) {
        Object value = getAttribute(attributeName);
        return value == null ? null : value.toString();
    }
}
