/*
 * Shows a data set as a grid answer, either with the parent's default fields or with the named
 * fields.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import pt.bratevex.dif.model.dataset.IDataSet;

/**
 * A grid's answer over a data set (see AbstractJSONResponseDataSetGrid).
 */
public class JSONResponseDataSetGrid<T> extends AbstractJSONResponseDataSetGrid<T> {

    public JSONResponseDataSetGrid(IDataSet<T> dataSet) {
        super(dataSet);
    }

    public JSONResponseDataSetGrid(IDataSet<T> dataSet, String... fields) {
        super(dataSet);
        // The cast passes the names as the varargs array itself rather than as a single element.
        setFields((Object[]) fields);
    }
}
