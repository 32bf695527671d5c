package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

/**
 * Gives the data of an indicator whose records the code computes.
 */
public interface IIndicatorDataProvider {

    /**
     * @return the indicator's records (fields id, key, desc and the series' value fields)
     */
    IJSONResponse getData(IndicatorData indicator, IDIFContext context, Map<String, Object> parameters) throws Exception;

    /** Computes the data again, for providers that keep it. */
    void refreshData(IndicatorData indicator) throws Exception;
}
