/* Stand-in for the framework's FilterExtendedSQL: an SQL condition whose {placeholder}s name attributes, given as (placeholder, attribute) pairs; only SQL-backed data sets run it. */
package pt.bratevex.dif.model.dataset;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterExtendedSQL extends Filter {

    private final String sql;
    private final Map<String, String> placeholders = new LinkedHashMap<>();

    public FilterExtendedSQL(String sql, String... placeholderAttributePairs) {
        super(null, null);
        this.sql = sql;
        for (int i = 0; i + 1 < placeholderAttributePairs.length; i += 2) {
            placeholders.put(placeholderAttributePairs[i], placeholderAttributePairs[i + 1]);
        }
    }

    public String getSql() {
        return sql;
    }

    public Map<String, String> getPlaceholders() {
        return placeholders;
    }
}
