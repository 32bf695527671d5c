/* Stand-in for the framework's ProfileDefinition: a profile as added to one workflow definition (its ID is the profile class's simple name). */
package pt.bratevex.dif.workflow.definition;

public class ProfileDefinition {

    private final String id;
    private final String name;
    private final Class<? extends AbstractProfileDefinition> profileClass;

    public ProfileDefinition(String id, String name, Class<? extends AbstractProfileDefinition> profileClass) {
        this.id = id;
        this.name = name;
        this.profileClass = profileClass;
    }

    public String getId() {
        return id;
    }
}
