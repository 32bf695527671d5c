package pt.bratevex.dif.presentation.ajax;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

/**
 * An AJAX answer made of the name/value pairs put in it.
 */
public class JSONResponseMap extends LinkedHashMap<String, Object> implements IJSONResponse {

    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, Object> getResponse(IDIFContext context) {
        return this;
    }
}
