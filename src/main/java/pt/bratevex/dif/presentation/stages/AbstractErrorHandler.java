package pt.bratevex.dif.presentation.stages;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.stage.Context;

/**
 * Base of the stages that show an exception handed to them by the controller.
 */
public abstract class AbstractErrorHandler {

    @Context
    protected IDIFContext context;

    /**
     * @return the exception that the controller handed to this stage, or null
     */
    protected Exception getException() {
        return (Exception) context.getRequest().getAttribute("RaisedExceptionCaghtInHandler");
    }

    /**
     * Looks for an exception of the given class in the exception and its chain of causes.
     *
     * @param exceptionClass the class to look for
     * @param exception      the exception that was raised
     * @return the first exception in the chain that is of the class, or null when there is none
     */
    protected Exception getExceptionWithinStack(Class<? extends Exception> exceptionClass, Exception exception) {
        Throwable current = exception;

        while (current != null) {
            if (exceptionClass.isInstance(current)) {
                return (Exception) current;
            }
            current = current.getCause() == current ? null : current.getCause();
        }

        return null;
    }
}
