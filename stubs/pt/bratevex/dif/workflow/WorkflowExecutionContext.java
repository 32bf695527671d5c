/* Stand-in for the framework's WorkflowExecutionContext: who acts on a workflow, taken from the request context. */
package pt.bratevex.dif.workflow;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class WorkflowExecutionContext {

    private final IDIFContext context;

    public WorkflowExecutionContext(IDIFContext context) {
        this.context = context;
    }

    /** The ID of the logged user, or null when none. */
    public String getUserID() {
        return context == null ? null : context.getUserID();
    }

    /** The logged user as "name (ID)", or null when none is logged. */
    public String getParsedUserDescription() {
        IDIFUser user = getUser();
        return user == null ? null : user.getName() + " (" + user.getID() + ")";
    }

    /** The logged user as the identity manager holds it, or null when none is logged. */
    public IDIFUser getUser() {
        String userID = getUserID();
        if (userID == null) {
            return null;
        }
        IIdentityManager identityManager = DIFIoCRegistry.get(IIdentityManager.class);
        if (identityManager == null) {
            throw new IllegalStateException("No identity manager is bound");
        }
        try {
            return identityManager.getUser(userID);
        } catch (IdentityManagerException e) {
            throw new IllegalStateException("Cannot read user \"" + userID + "\" from the identity manager", e);
        }
    }
}
