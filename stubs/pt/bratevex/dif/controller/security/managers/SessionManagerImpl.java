/*
 * Stand-in for the framework's session manager: keeps the open sessions, logs a user in after the
 * identity manager and the interceptors accept the credentials, and out again.
 */
package pt.bratevex.dif.controller.security.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import pt.bratevex.dif.controller.interceptors.IDIFInterceptorDispatcher;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.ClientDescriptor;
import pt.bratevex.dif.controller.objects.ControllerExecutionStep;
import pt.bratevex.dif.controller.objects.DIFSession;
import pt.bratevex.dif.controller.objects.DIFUserInSession;
import pt.bratevex.dif.exception.controller.ControllerException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.jobs.DIFJob;

public class SessionManagerImpl implements ISessionManager {

    private final Map<String, IDIFSession> sessions = new HashMap<>();
    private long totalSessions;

    public synchronized void addSession(IDIFSession session) {
        sessions.put(session.getSessionID(), session);
        totalSessions++;
    }

    /** The runner ends no idle session, so there is no collector job. */
    @Override
    public DIFJob getSessionGarbageCollector() {
        return null;
    }

    @Override
    public synchronized List<IDIFSession> getSessions() {
        return new ArrayList<>(sessions.values());
    }

    @Override
    public synchronized IDIFSession getSession(String sessionID) {
        return sessions.get(sessionID);
    }

    @Override
    public synchronized long getTotalSessionSinceStartup() {
        return totalSessions;
    }

    @Override
    public Map<String, Long> getSessionsByHardware() {
        return countSessionsBy(ClientDescriptor::getHardware);
    }

    @Override
    public Map<String, Long> getSessionsBySoftware() {
        return countSessionsBy(ClientDescriptor::getSoftware);
    }

    private synchronized Map<String, Long> countSessionsBy(Function<ClientDescriptor, String> property) {
        Map<String, Long> counts = new TreeMap<>();
        for (IDIFSession session : sessions.values()) {
            ClientDescriptor client = session instanceof DIFSession ? ((DIFSession) session).getClientDescriptor() : null;
            counts.merge(String.valueOf(client == null ? null : property.apply(client)), 1L, Long::sum);
        }
        return counts;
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
