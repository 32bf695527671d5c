/*
 * Carries one editable property for a property editor as a mutable bean. Every field starts null
 * or false and changes only through its setter, which stores the argument without checks or
 * conversion.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

/**
 * A row of a property editor: the property's name, label, group, type, value and how it is edited.
 */
public class PropertiesEditorItem {

    private String name;
    private String label;
    private String group;
    /**
     * The property's type is kept apart from value, which stays text whatever this type is.
     */
    private Class<?> itemType;
    private String value;
    /**
     * Only a flag; nothing in this class acts on it.
     */
    private boolean customValue;
    /**
     * lovAjaxEvent and lovValues are separate plain strings; neither is parsed or checked against
     * the other here.
     */
    private String lovAjaxEvent;
    private String lovValues;
    private String jsHandler;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Class<?> getItemType() {
        return itemType;
    }

    public void setItemType(Class<?> itemType) {
        this.itemType = itemType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isCustomValue() {
        return customValue;
    }

    public void setCustomValue(boolean customValue) {
        this.customValue = customValue;
    }

    public String getLovAjaxEvent() {
        return lovAjaxEvent;
    }

    public void setLovAjaxEvent(String lovAjaxEvent) {
        this.lovAjaxEvent = lovAjaxEvent;
    }

    public String getLovValues() {
        return lovValues;
    }

    public void setLovValues(String lovValues) {
        this.lovValues = lovValues;
    }

    /**
     * Under the JavaBeans naming rule, getJSHandler and setJSHandler form a property named
     * "JSHandler", not "jsHandler", which matters to expression-language lookups.
     */
    public String getJSHandler() {
        return jsHandler;
    }

    public void setJSHandler(String jsHandler) {
        this.jsHandler = jsHandler;
    }
}
