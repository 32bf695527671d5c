package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A column that shows the label that a map gives for the record's attribute value (the value
 * itself when it has none).
 */
public class Decode extends AbstractCalcField {

    private final String attribute;
    private final Map<String, String> labels;

    public Decode(String attribute, Map<String, String> labels) {
        this.attribute = attribute;
        this.labels = labels;
    }

    /**
     * @param pairs "value1,label1,value2,label2,..."
     */
    public Decode(String attribute, String pairs) {
        this.attribute = attribute;
        this.labels = new LinkedHashMap<>();
        String[] items = pairs.split(",");
        for (int i = 0; i + 1 < items.length; i += 2) {
            labels.put(items[i], items[i + 1]);
        }
    }

    @Override
    public String getOrderByField() {
        return attribute;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        String value = getAttributeAsString(record, attribute);
        return value != null && labels.containsKey(value) ? labels.get(value) : value;
    }
}
