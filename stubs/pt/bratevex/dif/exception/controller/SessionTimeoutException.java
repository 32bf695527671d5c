/* Stand-in for the framework's SessionTimeoutException: the request's session has expired. */
package pt.bratevex.dif.exception.controller;

import pt.bratevex.dif.controller.objects.ControllerExecutionStep;

public class SessionTimeoutException extends ControllerException {

    private static final long serialVersionUID = 1L;

    public SessionTimeoutException(String message) {
        super(ControllerExecutionStep.DISPATCHER_AUTHENTICATION, message);
    }
}
