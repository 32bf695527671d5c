package pt.bratevex.dif.presentation.views.jsp.taglibs.objects;

import java.util.Map;

import org.json.JSONObject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONRawResponse;

/**
 * An AJAX answer whose JSON text is given as it is (a JSON object).
 */
public class JSONResponseRaw implements IJSONRawResponse {

    private final String json;

    public JSONResponseRaw(String json) {
        this.json = json;
    }

    @Override
    public String getJSON(IDIFContext context) {
        return json;
    }

    @Override
    public Map<String, Object> getResponse(IDIFContext context) {
        return new JSONObject(json).toMap();
    }
}
