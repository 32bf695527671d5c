package pt.bratevex.dif.presentation.views.jsp.interfaces;

import pt.bratevex.dif.presentation.ajax.IJSONResponse;

/**
 * An AJAX answer that lists the options of a combo box.
 */
public interface IJSONResponseComboBox extends IJSONResponse {
}
