/* Stand-in for the framework's IdentityManagerException: an identity manager operation failed. */
package pt.bratevex.dif.exception.security;

import pt.bratevex.dif.exception.InternalFrameworkException;

public class IdentityManagerException extends InternalFrameworkException {

    private static final long serialVersionUID = 1L;

    private boolean readOnly;

    public IdentityManagerException(String message) {
        super(message);
    }

    public IdentityManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    /** A failure because the identity store may only be read. */
    public IdentityManagerException(String message, boolean readOnly) {
        super(message);
        this.readOnly = readOnly;
    }

    public boolean isReadOnlyException() {
        return readOnly;
    }
}
