/*
 * Binds an indicator to a data provider given at construction. getData and refreshData hand the
 * indicator itself to the provider so it can read the series and filters, and getData adapts
 * whatever answer comes back to the raw-JSON answer type the indicator contract needs.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONRawResponse;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

/**
 * An indicator whose records come from a data provider of the code.
 */
public class IndicatorData extends AbstractIndicator {

    private IIndicatorDataProvider dataProvider;

    private IndicatorData() {
    }

    public IndicatorData(String id, String title, IIndicatorDataProvider dataProvider) {
        super(id, title);
        this.dataProvider = dataProvider;
    }

    public IIndicatorDataProvider getDataProvider() {
        return dataProvider;
    }

    @Override
    public IJSONRawResponse getData(IDIFContext context, Map<String, Object> parameters) throws Exception {
        IJSONResponse data = dataProvider.getData(this, context, parameters);
        // A null answer, or one already of the raw type, passes through unchanged; any other is
        // wrapped in a lambda whose getResponse calls the provider answer's getResponse.
        return data == null || data instanceof IJSONRawResponse ? (IJSONRawResponse) data : data::getResponse;
    }

    @Override
    public void refreshData() throws Exception {
        dataProvider.refreshData(this);
    }
}
