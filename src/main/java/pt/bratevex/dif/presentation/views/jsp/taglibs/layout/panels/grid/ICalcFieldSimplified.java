package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.utils.config.ConfigurationException;

/**
 * A grid column computed from the typed record alone.
 */
public interface ICalcFieldSimplified<T> {

    public String getValue(T record) throws ConfigurationException;
}
