package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.HashMap;
import java.util.Map;

/**
 * A column that shows the record's attribute with some values replaced: "shown,value,..." pairs,
 * where the value "null" stands for no value.
 */
public class Replace extends AbstractCalcField {

    private final String attribute;
    private final Map<String, String> replacements = new HashMap<>();

    public Replace(String attribute, String pairs) {
        this.attribute = attribute;
        String[] items = pairs.split(",");
        for (int i = 0; i + 1 < items.length; i += 2) {
            replacements.put(items[i + 1], items[i]);
        }
    }

    @Override
    public String getOrderByField() {
        return attribute;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        String value = getAttributeAsString(record, attribute);
        String key = value == null ? "null" : value;
        return replacements.containsKey(key) ? replacements.get(key) : value;
    }
}
