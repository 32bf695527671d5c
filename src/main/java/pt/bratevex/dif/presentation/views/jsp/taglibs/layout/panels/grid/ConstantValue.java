package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

/**
 * A column with the same value on every record.
 */
public class ConstantValue extends AbstractCalcField {

    private final String value;

    public ConstantValue(String value) {
        this.value = value;
    }

    @Override
    public String getOrderByField() {
        return null;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        return value;
    }
}
