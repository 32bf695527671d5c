/* Stand-in for the framework's HTMLTemplateItem: a template's name (its path) and its description ("A | B | c.html"). */
package pt.bratevex.dif.dem.managers.impl;

public class HTMLTemplateItem {

    private final String name;
    private final String description;

    public HTMLTemplateItem(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
