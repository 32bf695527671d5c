package pt.bratevex.dif.presentation.ajax;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

/**
 * An answer to an AJAX request that writes itself as JSON.
 */
public interface IJSONResponse {

    /**
     * @param context the context of the AJAX request
     * @return the JSON text of the answer
     */
    public String getJSON(IDIFContext context) throws Exception;
}
