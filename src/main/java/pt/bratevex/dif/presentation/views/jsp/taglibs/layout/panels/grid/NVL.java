/*
 * Shows the first non-empty value of a chain: the main attribute, then an optional alternative
 * attribute, then a fixed default; sorting uses the main attribute only.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

/**
 * A column that shows the record's attribute, or when it is empty an alternative attribute, or
 * else a default value.
 */
public class NVL extends AbstractCalcField {

    private final String attribute;
    private final String alternativeAttribute;
    private final String defaultValue;

    public NVL(String attribute, String defaultValue) {
        // With no alternative attribute, the chain goes straight from the attribute to the
        // default.
        this(attribute, null, defaultValue);
    }

    public NVL(String attribute, String alternativeAttribute, String defaultValue) {
        this.attribute = attribute;
        this.alternativeAttribute = alternativeAttribute;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getOrderByField() {
        return attribute;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        String value = getAttributeAsString(record, attribute);
        if ((value == null || value.isEmpty()) && alternativeAttribute != null) {
            value = getAttributeAsString(record, alternativeAttribute);
        }
        // Empty text counts as missing, like null: attribute "", no alternative and default "-"
        // give "-".
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}
