/* Stand-in for the framework's RegistrationManagerException: an entity's registration was refused or could not be stored. */
package pt.bratevex.dif.exception.manager;

public class RegistrationManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public RegistrationManagerException(String message) {
        super(message);
    }

    public RegistrationManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
