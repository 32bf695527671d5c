/* Stand-in for the framework's AttributeDefinition: the name, Java type and description of a data set's attribute. */
package pt.bratevex.utils.common;

public class AttributeDefinition {

    private final String name;
    private final Class<?> type;
    private String description;

    public AttributeDefinition(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /** The attribute's column in the database (its name). */
    public String getDatabaseId() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public AttributeDefinition setDescription(String description) {
        this.description = description;
        return this;
    }
}
