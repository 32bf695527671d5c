/* Stand-in for the framework's IBeanAttributes: read access to a bean's attributes by name. */
package pt.bratevex.utils.common;

public interface IBeanAttributes {

    Object getAttribute(String attributeName);

    String getAttributeAsString(String attributeName);
}
