/* Stand-in for the framework's ProfileDefinition: a profile as added to one workflow definition (its ID is the profile class's simple name), and its record once the workflow is registered. */
package pt.bratevex.dif.workflow.definition;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowUserProfile;

public class ProfileDefinition {

    private final String id;
    private final String name;
    private final Class<? extends AbstractProfileDefinition> profileClass;
    private WorkflowUserProfile profileRecord;

    public ProfileDefinition(String id, String name, Class<? extends AbstractProfileDefinition> profileClass) {
        this.id = id;
        this.name = name;
        this.profileClass = profileClass;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public WorkflowUserProfile getProfileRecord() {
        return profileRecord;
    }

    void setProfileRecord(WorkflowUserProfile profileRecord) {
        this.profileRecord = profileRecord;
    }
}
