/*
 * Wraps the list of TreeItemDefinition objects given to the constructor, which is kept as that
 * same list, into a response whose "result" holds each item's own map in list order.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;

/**
 * A tree given by the code as its items.
 */
public class JSONResponseTree implements IJSONResponse {

    private final List<TreeItemDefinition> items;

    public JSONResponseTree(List<TreeItemDefinition> items) {
        this.items = items;
    }

    @Override
    public Map<String, Object> getResponse(IDIFContext context) {
        return treeResponse(items);
    }

    /**
     * Static and visible within the package, so other classes here can build the same
     * "success"/"result" shape without an instance; an empty list gives an empty result.
     */
    static Map<String, Object> treeResponse(List<TreeItemDefinition> items) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (TreeItemDefinition item : items) {
            result.add(item.toMap());
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", true);
        response.put("result", result);
        return response;
    }
}
