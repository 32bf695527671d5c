/* Stand-in for the framework's AbstractCustomBusinessException: the base of the exceptions a business rule raises, shown by the business error page. */
package pt.bratevex.dif.exception;

public abstract class AbstractCustomBusinessException extends Exception {

    private static final long serialVersionUID = 1L;

    protected AbstractCustomBusinessException(String message) {
        super(message);
    }
}
