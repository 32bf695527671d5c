/* Stand-in for the framework's WorkflowProfileInstanceInfo: one participant found for a profile (business object, its ID, e-mail, whether it is a user). */
package pt.bratevex.dif.workflow.definition;

import pt.bratevex.utils.common.IBeanAttributes;

public class WorkflowProfileInstanceInfo<T extends IBeanAttributes> {

    private final ProfileDefinition profile;
    private T businessProfileInstance;
    private String businessProfileInstanceID;
    private String email;
    private boolean hasUser;

    public WorkflowProfileInstanceInfo(ProfileDefinition profile) {
        this.profile = profile;
    }

    public void setBusinessProfileInstance(T businessProfileInstance) {
        this.businessProfileInstance = businessProfileInstance;
    }

    public void setBusinessProfileInstanceID(String businessProfileInstanceID) {
        this.businessProfileInstanceID = businessProfileInstanceID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHasUser(boolean hasUser) {
        this.hasUser = hasUser;
    }
}
