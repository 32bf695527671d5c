/* Stand-in for the framework's ActionInExecutionException: an action that is running cannot be removed from its pool. */
package pt.bratevex.dif.pools.exceptions;

public class ActionInExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ActionInExecutionException(String message) {
        super(message);
    }
}
