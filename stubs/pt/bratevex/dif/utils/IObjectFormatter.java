/* Stand-in for the framework's IObjectFormatter: an object that describes itself, item by item, for dumps and logs. */
package pt.bratevex.dif.utils;

import java.util.List;

public interface IObjectFormatter {

    ObjectFormatter toObjectFormatter(ObjectFormatter.Format format, List<Object> dumpedObjects);
}
