/* Stand-in for the framework's ControllerExecutionStep: the steps of the controller's dispatch. */
package pt.bratevex.dif.controller.objects;

public enum ControllerExecutionStep {
    DISPATCHER_AUTHENTICATION,
    DISPATCHER_AUTHORIZATION,
    DISPATCHER_EXECUTE
}
