/* Stand-in for the framework's InternalFrameworkException: the base of the framework's checked exceptions. */
package pt.bratevex.dif.exception;

public class InternalFrameworkException extends Exception {

    private static final long serialVersionUID = 1L;

    public InternalFrameworkException(String message) {
        super(message);
    }

    public InternalFrameworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
