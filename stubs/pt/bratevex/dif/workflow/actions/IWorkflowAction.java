/* Stand-in for the framework's IWorkflowAction: a kind of item a state action runs (bound in IoC under the ID its items name). */
package pt.bratevex.dif.workflow.actions;

import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowActionListItem;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.definition.WorkflowParameterDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

public interface IWorkflowAction {

    String getName();

    String getDescription();

    /** The parameters the item's JSON may give, by key. */
    Map<String, WorkflowParameterDefinition> getWorkflowParameterDefinition();

    void execute(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowContext, WorkflowActionListItem item) throws WorkflowException;
}
