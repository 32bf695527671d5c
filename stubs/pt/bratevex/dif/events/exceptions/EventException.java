/* Stand-in for the framework's EventException: an event could not be published, subscribed or processed. */
package pt.bratevex.dif.events.exceptions;

public class EventException extends Exception {

    private static final long serialVersionUID = 1L;

    public EventException(String message) {
        super(message);
    }

    public EventException(String message, Throwable cause) {
        super(message, cause);
    }
}
