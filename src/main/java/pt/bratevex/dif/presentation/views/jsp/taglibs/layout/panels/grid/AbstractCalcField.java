package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.List;

import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Base of the calculated grid columns: no preparation, plain text mode kept, attribute reading.
 */
public abstract class AbstractCalcField implements ICalcField {

    private boolean plainTextMode = false;

    @Override
    public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {
    }

    @Override
    public void prepareDataObject(List<?> results) {
    }

    @Override
    public void setPlainTextMode(boolean plainTextMode) {
        this.plainTextMode = plainTextMode;
    }

    public boolean isPlainTextMode() {
        return plainTextMode;
    }

    /**
     * @return the record's attribute (dotted names walk relations), or null
     */
    protected static Object getAttribute(Object record, String attribute) {
        if (record == null || attribute == null) {
            return null;
        }
        IBeanAttributes bean = record instanceof IBeanAttributes ? (IBeanAttributes) record : new BeanAttributesWrapperForPojo(record);
        return bean.getAttribute(attribute);
    }

    /**
     * @return the record's attribute as text, or null
     */
    protected static String getAttributeAsString(Object record, String attribute) {
        Object value = getAttribute(record, attribute);
        return value == null ? null : value.toString();
    }
}
