/* Stand-in for the framework's AbstractBeanRelationsAttributes: here only the type of the relations that a form merge may be told of (this module names none). */
package pt.bratevex.dif.model.utils;

public abstract class AbstractBeanRelationsAttributes {

    public abstract static class AbstractRelations {
    }
}
