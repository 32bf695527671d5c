/* Stand-in for the framework's WorkflowActionTriggerFlow: the item that triggers a business flow; the stand-in runs no flows and refuses. */
package pt.bratevex.dif.workflow.actions;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowActionListItem;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.definition.WorkflowParameterDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

public class WorkflowActionTriggerFlow implements IWorkflowAction {

    public String getName() {
        return "Trigger flow";
    }

    public String getDescription() {
        return "Triggers a business flow.";
    }

    public Map<String, WorkflowParameterDefinition> getWorkflowParameterDefinition() {
        return new HashMap<>();
    }

    public void execute(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowContext, WorkflowActionListItem item) throws WorkflowException {
        throw new WorkflowException("The stand-in runs no business flows (flow action \"" + item.getBusinessFlowActionId() + "\")");
    }
}
