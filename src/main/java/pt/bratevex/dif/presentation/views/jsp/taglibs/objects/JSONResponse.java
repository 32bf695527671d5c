/*
 * Builds the map of an AJAX answer. The constructor fixes the success flag and optional message,
 * addItem calls collect named items, and getResponse lays them all out in insertion order with
 * success first.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

/**
 * A plain AJAX answer: success, an optional message and named items.
 */
public class JSONResponse implements IJSONResponse {

    private final boolean success;
    private final String message;
    private final Map<String, Object> items = new LinkedHashMap<>();

    public JSONResponse(boolean success) {
        this(success, null);
    }

    public JSONResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    /**
     * Returns this so calls chain; reusing a name replaces the earlier value but keeps its first
     * position.
     */
    public JSONResponse addItem(String name, Object value) {
        items.put(name, value);
        return this;
    }

    @Override
    public Map<String, Object> getResponse(IDIFContext context) {
        // A new map is built on each call, so a caller changing it does not touch the stored
        // items.
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", success);
        // A null message leaves out the "message" key entirely.
        if (message != null) {
            response.put("message", message);
        }
        // Items go in last, so an item named "success" or "message" overwrites that entry's value.
        response.putAll(items);
        return response;
    }
}
