/* Stand-in for the framework's WorkflowDoesNotExistException: no workflow is bound under the given ID. */
package pt.bratevex.dif.workflow.exceptions;

public class WorkflowDoesNotExistException extends WorkflowException {

    private static final long serialVersionUID = 1L;

    public WorkflowDoesNotExistException(String workflowID) {
        super("No workflow is bound under \"" + workflowID + "\"");
    }
}
