/*
 * Holds one success flag, fixed at construction; the file upload answer reads it to fill its
 * "success" entry.
 */
package pt.bratevex.dif.presentation.ajax;

/**
 * Whether an AJAX operation succeeded.
 */
public class JSONResponseDescriptor {

    private final boolean success;

    public JSONResponseDescriptor(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
