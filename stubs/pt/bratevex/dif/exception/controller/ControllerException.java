/* Stand-in for the framework's ControllerException: a failure of a step of the controller; its message is its cause's. */
package pt.bratevex.dif.exception.controller;

import pt.bratevex.dif.controller.objects.ControllerExecutionStep;
import pt.bratevex.dif.exception.InternalFrameworkException;

public class ControllerException extends InternalFrameworkException {

    private static final long serialVersionUID = 1L;

    private final ControllerExecutionStep step;

    public ControllerException(ControllerExecutionStep step, Throwable cause) {
        super(cause.getMessage(), cause);
        this.step = step;
    }

    public ControllerException(ControllerExecutionStep step, String message) {
        super(message);
        this.step = step;
    }

    public ControllerExecutionStep getStep() {
        return step;
    }
}
