/* Stand-in for the framework's AbstractProfileDefinition: a kind of participant of a workflow (a name, and optionally the group or user it stands for). */
package pt.bratevex.dif.workflow.definition;

public abstract class AbstractProfileDefinition {

    private final String name;
    private final String description;
    private final String groupID;
    private final String userID;

    protected AbstractProfileDefinition(String name, String description, String groupID, String userID) {
        this.name = name;
        this.description = description;
        this.groupID = groupID;
        this.userID = userID;
    }

    public String getName() {
        return name;
    }
}
