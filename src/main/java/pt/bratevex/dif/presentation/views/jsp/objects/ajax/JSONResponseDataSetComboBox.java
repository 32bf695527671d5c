package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;

/**
 * The options of a combo box read from a data set: each record's "id" and its description fields.
 */
public class JSONResponseDataSetComboBox<T> extends AbstractJSONResponseDataSetGrid<T> implements IJSONResponseComboBox {

    public JSONResponseDataSetComboBox(IDataSet<T> dataSet, String... descriptionFields) {
        super(dataSet);
        setFields("id");
        addFields(descriptionFields);
    }
}
