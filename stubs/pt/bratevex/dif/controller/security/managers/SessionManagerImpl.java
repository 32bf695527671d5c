/*
 * Stand-in for the framework's session manager: keeps the open sessions, logs a user in after the
 * identity manager and the interceptors accept the credentials, and out again.
 */
package pt.bratevex.dif.controller.security.managers;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interceptors.IDIFInterceptorDispatcher;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.ControllerExecutionStep;
import pt.bratevex.dif.controller.objects.DIFUserInSession;
import pt.bratevex.dif.exception.controller.ControllerException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class SessionManagerImpl implements ISessionManager {

    private final Map<String, IDIFSession> sessions = new HashMap<>();

    public synchronized void addSession(IDIFSession session) {
        sessions.put(session.getSessionID(), session);
    }

    public void logIn(IDIFContext context, String userID, String password) throws ControllerException {
        try {
            for (IDIFInterceptorDispatcher interceptor : DIFIoCRegistry.getRegistry().getImplementations(IDIFInterceptorDispatcher.class)) {
                interceptor.authenticationBeforeLogin(context);
            }
            IIdentityManager identityManager = DIFIoCRegistry.get(IIdentityManager.class);
            if (!identityManager.isIdentityValid(userID, password)) {
                throw new ControllerException(ControllerExecutionStep.DISPATCHER_AUTHENTICATION,
                        new IdentityManagerException("Invalid user or password"));
            }
            for (IDIFInterceptorDispatcher interceptor : DIFIoCRegistry.getRegistry().getImplementations(IDIFInterceptorDispatcher.class)) {
                interceptor.authenticationValidateUser(context, userID, password);
            }
            context.getSession().setUser(new DIFUserInSession(identityManager.getUser(userID), password));
            for (IDIFInterceptorDispatcher interceptor : DIFIoCRegistry.getRegistry().getImplementations(IDIFInterceptorDispatcher.class)) {
                interceptor.authenticationAfterLogin(context);
            }
        } catch (IdentityManagerException e) {
            throw new ControllerException(ControllerExecutionStep.DISPATCHER_AUTHENTICATION, e);
        }
    }

    @Override
    public synchronized void logOut(String sessionID) {
        IDIFSession session = sessions.get(sessionID);
        if (session != null) {
            session.setUser(null);
        }
    }
}
