/* Stand-in for the framework's WorkflowActionChangeState: the item that moves the instance to the item's state. */
package pt.bratevex.dif.workflow.actions;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowActionListItem;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.definition.WorkflowParameterDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

public class WorkflowActionChangeState implements IWorkflowAction {

    public String getName() {
        return "Change state";
    }

    public String getDescription() {
        return "Moves the instance to a new state.";
    }

    public Map<String, WorkflowParameterDefinition> getWorkflowParameterDefinition() {
        return new HashMap<>();
    }

    public void execute(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowContext, WorkflowActionListItem item) throws WorkflowException {
        try {
            workflowAPIInstance.moveToState(item.getWorkflowState());
        } catch (DataSetException e) {
            throw new WorkflowException("Cannot change the state", e);
        }
    }
}
