/*
 * Builds one display value from several record attributes, named in a single comma-separated
 * string, joining only the non-empty values with the given separator.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * A column that joins the values of comma-separated attributes with a separator (empty ones left out).
 */
public class ConcatenateFields extends AbstractCalcField {

    private final String[] attributes;
    private final String separator;

    public ConcatenateFields(String attributes, String separator) {
        // The names are split once here and trimmed on each read, so "first, last" reads both
        // attributes; sorting uses the first name as split.
        this.attributes = attributes.split(",");
        this.separator = separator;
    }

    @Override
    public String getOrderByField() {
        return attributes[0];
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        List<String> values = new ArrayList<>();
        for (String attribute : attributes) {
            String value = getAttributeAsString(record, attribute.trim());
            // Null and empty values are skipped so separators never double; with separator " ",
            // values "Ann", "" and "Lee" give "Ann Lee".
            if (value != null && !value.isEmpty()) {
                values.add(value);
            }
        }
        return String.join(separator, values);
    }
}
