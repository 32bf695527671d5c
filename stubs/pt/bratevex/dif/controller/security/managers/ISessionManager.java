/* Stand-in for the framework's ISessionManager: logs users in and out of sessions. */
package pt.bratevex.dif.controller.security.managers;

public interface ISessionManager {

    void logOut(String sessionID);
}
