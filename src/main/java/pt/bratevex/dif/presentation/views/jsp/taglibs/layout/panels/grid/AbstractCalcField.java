package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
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

    /**
     * @return what the column adds to its page (scripts...): none here; a list the column may add to
     */
    public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
        return new ArrayList<IDocumentContribution>();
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
