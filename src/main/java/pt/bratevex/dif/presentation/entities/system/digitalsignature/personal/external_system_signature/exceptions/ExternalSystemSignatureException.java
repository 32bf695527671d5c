package pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.external_system_signature.exceptions;

/**
 * A signature call to an external system, or a notification from it, could not be handled.
 */
public class ExternalSystemSignatureException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExternalSystemSignatureException(String message) {
        super(message);
    }

    public ExternalSystemSignatureException(String message, Throwable cause) {
        super(message, cause);
    }
}
