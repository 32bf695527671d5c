package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;

/**
 * The options of a combo box, given by the code as records (a map gives {"id": key, "value": label}).
 */
public class JSONResponseComboBox extends JSONResponseGrid implements IJSONResponseComboBox {

    public JSONResponseComboBox() {
        super();
    }

    public JSONResponseComboBox(String id, IDIFContext context) {
        super(id, context);
    }
}
