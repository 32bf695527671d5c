package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

/**
 * A column that tells (true/false) whether the record's attribute has a value.
 */
public class isNotNullCalcField extends AbstractCalcField {

    private final String attribute;

    public isNotNullCalcField(String attribute) {
        this.attribute = attribute;
    }

    @Override
    public String getOrderByField() {
        return attribute;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        String value = getAttributeAsString(record, attribute);
        return String.valueOf(value != null && !value.isEmpty());
    }
}
