package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.List;

import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A grid column whose value is computed from each record.
 */
public interface ICalcField {

    /**
     * @param record the record (the data set's bean)
     * @param calcFieldID the column's id
     * @return the column's value for the record (may hold HTML unless in plain text mode)
     */
    public String getValue(Object record, String calcFieldID) throws ConfigurationException;

    /**
     * @return the attribute the column sorts by, or null when it cannot be sorted
     */
    public String getOrderByField();

    /**
     * Called once with the page's records, as attributes, before the values are asked for.
     */
    public void prepareData(List<IBeanAttributes> results) throws ConfigurationException;

    /**
     * Called once with the page's records, as they are, before the values are asked for.
     */
    public void prepareDataObject(List<?> results);

    /**
     * @param plainTextMode true to give values as plain text (for exports)
     */
    public void setPlainTextMode(boolean plainTextMode);
}
