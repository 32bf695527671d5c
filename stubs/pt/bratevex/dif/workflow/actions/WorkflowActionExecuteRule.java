/* Stand-in for the framework's WorkflowActionExecuteRule: the item that runs a business rule; the stand-in runs no rules and refuses. */
package pt.bratevex.dif.workflow.actions;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowActionListItem;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.definition.WorkflowParameterDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

public class WorkflowActionExecuteRule implements IWorkflowAction {

    public String getName() {
        return "Execute rule";
    }

    public String getDescription() {
        return "Runs a business rule.";
    }

    public Map<String, WorkflowParameterDefinition> getWorkflowParameterDefinition() {
        return new HashMap<>();
    }

    public void execute(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowContext, WorkflowActionListItem item) throws WorkflowException {
        throw new WorkflowException("The stand-in runs no business rules (rule \"" + item.getBusinessRuleExecutionId() + "\")");
    }
}
