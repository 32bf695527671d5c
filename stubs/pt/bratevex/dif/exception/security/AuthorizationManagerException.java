/* Stand-in for the framework's AuthorizationManagerException: an authorization manager operation failed. */
package pt.bratevex.dif.exception.security;

import pt.bratevex.dif.exception.InternalFrameworkException;

public class AuthorizationManagerException extends InternalFrameworkException {

    private static final long serialVersionUID = 1L;

    public AuthorizationManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
