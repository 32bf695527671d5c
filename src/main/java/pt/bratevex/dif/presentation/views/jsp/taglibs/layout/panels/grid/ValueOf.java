package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

/**
 * A column that shows one attribute of the record as text.
 */
public class ValueOf extends AbstractCalcField {

    private final String attribute;

    public ValueOf(String attribute) {
        this.attribute = attribute;
    }

    @Override
    public String getOrderByField() {
        return attribute;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        return getAttributeAsString(record, attribute);
    }
}
