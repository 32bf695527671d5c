/* Stand-in for the framework's LicenseViolationException: an entity was used without a valid licence. */
package pt.bratevex.dif.exception.controller;

import pt.bratevex.dif.controller.objects.ControllerExecutionStep;

public class LicenseViolationException extends ControllerException {

    private static final long serialVersionUID = 1L;

    public LicenseViolationException(String message) {
        super(ControllerExecutionStep.DISPATCHER_AUTHORIZATION, message);
    }
}
