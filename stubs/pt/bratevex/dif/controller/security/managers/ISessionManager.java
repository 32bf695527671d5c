/* Stand-in for the framework's ISessionManager: logs users in and out of sessions. */
package pt.bratevex.dif.controller.security.managers;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.utils.jobs.DIFJob;

public interface ISessionManager {

    /** The job that ends idle sessions, or null when there is none. */
    DIFJob getSessionGarbageCollector();

    /** The sessions open now. */
    List<IDIFSession> getSessions();

    IDIFSession getSession(String sessionID);

    long getTotalSessionSinceStartup();

    /** How many open sessions each client hardware has. */
    Map<String, Long> getSessionsByHardware();

    /** How many open sessions each client software has. */
    Map<String, Long> getSessionsBySoftware();

    void logOut(String sessionID);
}
