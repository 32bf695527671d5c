/*
 * Models a tree node whose children are further nodes. toMap walks the tree depth-first, turning
 * each node and, recursively, its items into nested maps for a JSON answer, and toString prints
 * that same structure.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of a tree: its id, title, link or script handler, CSS class and child items.
 */
public class TreeItemDefinition {

    private String id;
    private String title;
    /**
     * Has a getter but no setter, so only the three-argument constructor sets it.
     */
    private String value;
    private String url;
    private String jsHandler;
    private String cssClass;
    private boolean expanded;
    /**
     * Starts empty and can be swapped by setItems; toMap iterates it, so it must not be null at
     * that point.
     */
    private List<TreeItemDefinition> items = new ArrayList<>();
    /**
     * Final but mutable through its getter; toMap does not include these attributes.
     */
    private final Map<String, Object> customAttributes = new LinkedHashMap<>();

    public TreeItemDefinition() {
    }

    public TreeItemDefinition(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * @param value what the item stands for (a stage's id, ...)
     */
    public TreeItemDefinition(String id, String title, String value) {
        this(id, title);
        this.value = value;
    }

    public Map<String, Object> getCustomAttributes() {
        return customAttributes;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setJSHandler(String jsHandler) {
        this.jsHandler = jsHandler;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<TreeItemDefinition> getItems() {
        return items;
    }

    public void setItems(List<TreeItemDefinition> items) {
        this.items = items;
    }

    /**
     * @return the item and its children as name/value pairs (for a JSON answer)
     */
    public Map<String, Object> toMap() {
        // Every key is written even when its value is null, in a fixed order, so each node has the
        // same shape.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("title", title);
        map.put("value", value);
        map.put("url", url);
        map.put("jsHandler", jsHandler);
        map.put("cssClass", cssClass);
        // False unless setExpanded changed it.
        map.put("expanded", expanded);
        List<Map<String, Object>> children = new ArrayList<>();
        // Recurses into each child; the items must form a tree, since an item reachable from
        // itself would make toMap and toString recurse until the stack overflows.
        for (TreeItemDefinition item : items) {
            children.add(item.toMap());
        }
        map.put("items", children);
        return map;
    }

    @Override
    public String toString() {
        // Builds the whole nested map on each call, so its cost grows with the subtree.
        return toMap().toString();
    }
}
