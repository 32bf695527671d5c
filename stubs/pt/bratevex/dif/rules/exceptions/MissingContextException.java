/* Stand-in for the framework's MissingContextException: a rule group was asked for without the context it needs. */
package pt.bratevex.dif.rules.exceptions;

public class MissingContextException extends Exception {

    private static final long serialVersionUID = 1L;

    public MissingContextException(String message) {
        super(message);
    }
}
