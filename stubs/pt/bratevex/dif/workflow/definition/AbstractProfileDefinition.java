/*
 * Stand-in for the framework's AbstractProfileDefinition: a kind of participant of a workflow (a
 * name, and optionally the group or user it stands for). A user fits the profile when he is that
 * user or in that group; the participants of a group profile are the group's users.
 */
package pt.bratevex.dif.workflow.definition;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.IBeanAttributes;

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

    /** Whether the context's user fits this profile on the instance. */
    public boolean validateProfile(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowExecutionContext)
            throws IdentityManagerException, DataSetException, WorkflowException {
        String user = workflowExecutionContext.getUserID();
        if (user == null) {
            return false;
        }
        return user.equals(userID)
                || (groupID != null && DIFIoCRegistry.get(IIdentityManager.class).getUserGroupsIDs(user).contains(groupID));
    }

    /** The participants of this profile on the instance: its user, or the users of its group. */
    public List<WorkflowProfileInstanceInfo<? extends IBeanAttributes>> getInstancesInfo(WorkflowAPIInstance workflowAPIInstance,
            WorkflowExecutionContext workflowContext, ProfileDefinition profile) throws IdentityManagerException {
        IIdentityManager identityManager = DIFIoCRegistry.get(IIdentityManager.class);
        List<IDIFUser> users = new ArrayList<>();
        if (userID != null && identityManager.getUser(userID) != null) {
            users.add(identityManager.getUser(userID));
        }
        if (groupID != null) {
            users.addAll(identityManager.getGroupUsers(groupID).values());
        }
        List<WorkflowProfileInstanceInfo<? extends IBeanAttributes>> result = new ArrayList<>();
        for (IDIFUser user : users) {
            WorkflowProfileInstanceInfo<BeanAttributesWrapperForPojo> info = new WorkflowProfileInstanceInfo<>(profile);
            info.setBusinessProfileInstance(new BeanAttributesWrapperForPojo(user));
            info.setBusinessProfileInstanceID(user.getID());
            info.setEmail(user.getEmail());
            info.setHasUser(true);
            result.add(info);
        }
        return result;
    }
}
