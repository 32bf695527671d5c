/*
 * Stand-in for the framework's AbstractWorkflow: base of a workflow. It adds profiles to the
 * definition by class, starts instances through the WorkflowManager, and shows forms and
 * directory items as they are.
 */
package pt.bratevex.dif.workflow;

import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.workflow.definition.AbstractProfileDefinition;
import pt.bratevex.dif.workflow.definition.ProfileDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowFormToRender;
import pt.bratevex.dif.workflow.definition.WorkflowStageFormDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.config.ConfigurationException;

public abstract class AbstractWorkflow implements IWorkflow {

    /**
     * Adds the profile of the given class to the definition. Its ID is the class's simple name,
     * which must be a key of getProfileDefinitions().
     */
    protected ProfileDefinition addUserProfile(Class<? extends AbstractProfileDefinition> profileClass, WorkflowDefinition workflow) throws WorkflowException {
        String profileID = profileClass.getSimpleName();
        AbstractProfileDefinition profile = getProfileDefinitions() == null ? null : getProfileDefinitions().get(profileID);
        if (profile == null) {
            throw new WorkflowException("Workflow \"" + getName() + "\" has no profile definition under \"" + profileID + "\"");
        }
        if (!profileClass.isInstance(profile)) {
            throw new WorkflowException("Profile definition \"" + profileID + "\" is not a " + profileClass.getName());
        }
        return workflow.addProfile(new ProfileDefinition(profileID, profile.getName(), profileClass));
    }

    public WorkflowDefinition getActiveDefinition() throws WorkflowException, DataSetException, ConfigurationException {
        WorkflowManager manager = WorkflowManager.getInstance();
        return manager.getActiveDefinition(manager.getWorkflowID(this));
    }

    public WorkflowAPIInstance newInstance(WorkflowExecutionContext workflowContext, String businessID) throws DataSetException, WorkflowException, ConfigurationException {
        return newInstance(workflowContext, businessID, false);
    }

    /** Starts an instance for the business object, in the definition's initial state. */
    public WorkflowAPIInstance newInstance(WorkflowExecutionContext workflowContext, String businessID, boolean withConversation)
            throws DataSetException, WorkflowException, ConfigurationException {
        if (businessID == null || businessID.trim().isEmpty()) {
            throw new WorkflowException("No business ID given for a new instance of workflow \"" + getName() + "\"");
        }
        if (getBusinessObject(businessID) == null) {
            throw new WorkflowException("Workflow \"" + getName() + "\" has no business object \"" + businessID + "\"");
        }
        return WorkflowManager.getInstance().createInstance(this, workflowContext, businessID, withConversation);
    }

    public boolean alwaysAllowFormInDirectory(WorkflowAPIInstance workflowAPIInstance, WorkflowStageFormDefinition stageForm) {
        return false;
    }

    public WorkflowFormToRender customizeWorkflowFormToRender(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowContext,
            WorkflowFormToRender form) {
        return form;
    }

    public List<WorkflowFormToRender> validateFormDirectory(WorkflowAPIInstance workflowAPIInstance, List<WorkflowFormToRender> forms, IDIFContext context) {
        return forms;
    }

    public Object customizeStageDirectoryItem(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowContext, Object item) {
        return item;
    }
}
