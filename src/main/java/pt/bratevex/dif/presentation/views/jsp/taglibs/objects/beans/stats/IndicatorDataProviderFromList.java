/*
 * Serves an indicator from a list of records given at construction, sending for each record the
 * key and desc fields plus the indicator's current value fields. The list is kept as passed, not
 * copied, and is never recomputed.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;

/**
 * Gives an indicator the records of a list (each with id, key, desc and the series' value fields).
 */
public class IndicatorDataProviderFromList implements IIndicatorDataProvider {

    private final List<GenericBeanAttributes> records;

    public IndicatorDataProviderFromList(List<GenericBeanAttributes> records) {
        this.records = records;
    }

    @Override
    public IJSONResponse getData(IndicatorData indicator, IDIFContext context, Map<String, Object> parameters) {
        // Field order is key, desc, then the series value fields and the right-axis fields, read
        // on each call so series changes take effect; the parameters are not read, so every call
        // sends the whole list.
        List<String> fields = new ArrayList<String>(List.of("key", "desc"));
        fields.addAll(indicator.getValueFieldList());
        JSONResponseGrid response = new JSONResponseGrid(context);
        // "id" is passed apart from the other fields, as the records' id attribute.
        response.setRecords(records, "id", fields.toArray(new String[0]));
        return response;
    }

    /**
     * Nothing is kept apart from the given list, so there is nothing to recompute.
     */
    @Override
    public void refreshData(IndicatorData indicator) {
    }
}
