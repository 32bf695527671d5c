/* Stand-in for the framework's answer to an access question: whether access is granted, and why not. */
package pt.bratevex.dif.controller.security.objects;

public class AuthorizationResult {

    private final boolean access;
    private final String reason;

    public AuthorizationResult(boolean access, String reason) {
        this.access = access;
        this.reason = reason;
    }

    public boolean hasAccess() {
        return access;
    }

    public String getReason() {
        return reason;
    }
}
