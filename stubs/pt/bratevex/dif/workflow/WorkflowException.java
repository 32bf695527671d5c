/* Stand-in for the framework's older WorkflowException (package workflow): a workflow step on a file bundle failed. */
package pt.bratevex.dif.workflow;

public class WorkflowException extends Exception {

    private static final long serialVersionUID = 1L;

    public WorkflowException(String message) {
        super(message);
    }
}
