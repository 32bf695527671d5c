/* Stand-in for the framework's DIFException: the base of the checked exceptions that the framework's users raise. */
package pt.bratevex.dif.exception;

public class DIFException extends Exception {

    private static final long serialVersionUID = 1L;

    public DIFException(String message) {
        super(message);
    }

    public DIFException(Throwable cause) {
        super(cause);
    }
}
