/* Stand-in for the framework's ParameterException: a parameter value that cannot be read or set. */
package pt.bratevex.dif.exception.objects;

public class ParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
