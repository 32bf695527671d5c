/* Stand-in for the framework's workflow rules (a rule group the DIFWorkflowRuleRegistrator registers): who may run a state action of an instance. */
package pt.bratevex.dif.workflow.rules;

import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.rules.annotations.RuleGroup;
import pt.bratevex.dif.rules.objects.rules.AbstractRuleGroup;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.definition.AbstractProfileDefinition;
import pt.bratevex.dif.workflow.definition.ProfileDefinition;
import pt.bratevex.dif.workflow.definition.StateActionDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

@RuleGroup(name = "WorkflowRules")
public class WorkflowRules extends AbstractRuleGroup {

    /** A user may run an action bound to a profile he fits on the instance; automatic actions are run by no user. */
    public boolean canExecuteAction(WorkflowAPIInstance workflowAPIInstance, StateActionDefinition action, WorkflowExecutionContext workflowContext)
            throws WorkflowException {
        try {
            for (ProfileDefinition profile : action.getProfiles()) {
                AbstractProfileDefinition profileDefinition = workflowAPIInstance.getWorkflow().getWorkflowImplementation().getProfileDefinitions().get(profile.getId());
                if (profileDefinition != null && profileDefinition.validateProfile(workflowAPIInstance, workflowContext)) {
                    return true;
                }
            }
            return false;
        } catch (IdentityManagerException | pt.bratevex.dif.model.dataset.DataSetException e) {
            throw new WorkflowException("Cannot check profile of " + workflowContext.getUserID(), e);
        }
    }
}
