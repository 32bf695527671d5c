/* Stand-in for the framework's BusinessException: a business error with a context of named values, which it can write to the log. */
package pt.bratevex.dif.exception;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.log.LogLevel;

public class BusinessException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> exceptionContext = new LinkedHashMap<>();

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }

    public BusinessException addToExceptionContext(String name, Object value) {
        exceptionContext.put(name, value);
        return this;
    }

    /** Adds the request's stage and parameters to the context. */
    public BusinessException addToExceptionContext(pt.bratevex.dif.controller.interfaces.IDIFContext context) {
        return addToExceptionContext("stage", context.getRequest().getAttribute("contentStage"))
                .addToExceptionContext("parameters", context.getRequest().getParameters());
    }

    /** Writes the message, its context and cause to the log at the given level. */
    public void log(LogLevel level) {
        DIFLogger.getLogger().log(level, getMessage() + " " + exceptionContext + (getCause() == null ? "" : ": " + getCause()));
    }
}
