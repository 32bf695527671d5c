package pt.bratevex.dif.presentation.restfull;

/**
 * The outcome of a REST action (insert, update, delete, read) on a grid's record: whether it
 * succeeded, a message and the record.
 */
public class RESTfullResponse {

    private final String message;
    private final boolean success;
    private final Object data;

    public RESTfullResponse(boolean success, Object data) {
        this(null, success, data);
    }

    public RESTfullResponse(String message, boolean success, Object data) {
        this.message = message;
        this.success = success;
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public boolean getSuccess() {
        return success;
    }

    /** The record, as the type the caller reads it as. */
    @SuppressWarnings("unchecked")
    public <D> D getData() {
        return (D) data;
    }
}
