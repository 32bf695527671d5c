/* Stand-in for the framework's WorkflowException: a workflow definition, instance or its business data failed. */
package pt.bratevex.dif.workflow.exceptions;

public class WorkflowException extends Exception {

    private static final long serialVersionUID = 1L;

    public WorkflowException(String message) {
        super(message);
    }

    public WorkflowException(Throwable cause) {
        super(cause);
    }

    public WorkflowException(String message, Throwable cause) {
        super(message, cause);
    }
}
