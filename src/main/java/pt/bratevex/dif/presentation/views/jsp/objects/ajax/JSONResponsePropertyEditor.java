/*
 * Answers a property editor's AJAX requests in one of two ways. For display, it turns the
 * PropertiesEditorItem list given through setProperties into one map row per item. For an update,
 * which isUpdate detects from the request's REST action, it reads the changed values from the JSON
 * text in the "body" request parameter. isUpdate and getChangedPropertiesMap read the request of
 * the context given to the constructor, while getResponse uses only the properties that were set.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.PropertiesEditorItem;

/**
 * A property editor's answer: the properties to show, or (on an update, a PUT or POST) the
 * properties changed, read from the JSON object in the request's "body".
 */
public class JSONResponsePropertyEditor implements IJSONResponse {

    private final IDIFContext context;
    private List<PropertiesEditorItem> properties = new ArrayList<>();

    public JSONResponsePropertyEditor(IDIFContext context) {
        this.context = context;
    }

    /**
     * Any other REST action, a GET included, counts as a request to show the properties.
     */
    public boolean isUpdate() {
        RESTAction action = context.getRequest().getRestAction();
        return action == RESTAction.PUT || action == RESTAction.POST;
    }

    /**
     * @return the changed properties' values by name
     */
    public Map<String, String> getChangedPropertiesMap() {
        Map<String, String> changed = new LinkedHashMap<>();
        // An absent or blank body gives an empty map, and text that is not a JSON object makes the
        // org.json constructor throw JSONException.
        Object body = context.getRequest().getParameter("body");
        if (body != null && !body.toString().isBlank()) {
            JSONObject json = new JSONObject(body.toString());
            for (String name : json.keySet()) {
                // A JSON null becomes a null value, and numbers, booleans and nested objects or
                // arrays become their toString text, so {"a":1,"b":null} gives a="1" and b=null.
                changed.put(name, json.isNull(name) ? null : json.get(name).toString());
            }
        }
        return changed;
    }

    public void setProperties(List<PropertiesEditorItem> properties) {
        this.properties = properties;
    }

    /**
     * Each item becomes one row, in list order; an item with no item type gives a null "type", and
     * otherwise "type" is the item type's simple class name.
     */
    @Override
    public Map<String, Object> getResponse(IDIFContext context) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (PropertiesEditorItem item : properties) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", item.getName());
            row.put("label", item.getLabel());
            row.put("group", item.getGroup());
            row.put("type", item.getItemType() == null ? null : item.getItemType().getSimpleName());
            row.put("value", item.getValue());
            row.put("customValue", item.isCustomValue());
            row.put("lovAjaxEvent", item.getLovAjaxEvent());
            row.put("lovValues", item.getLovValues());
            row.put("jsHandler", item.getJSHandler());
            result.add(row);
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", true);
        response.put("result", result);
        return response;
    }
}
