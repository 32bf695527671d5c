/* Stand-in for the framework's IDIFSession: the user's session, kept across requests. */
package pt.bratevex.dif.controller.interfaces;

import pt.bratevex.dif.controller.objects.DIFUserInSession;

public interface IDIFSession {

    String getSessionID();

    boolean isLogged();

    DIFUserInSession getUser();

    void setUser(DIFUserInSession user);

    String getLanguage();

    void addAttribute(String name, Object value);

    Object getAttribute(String name);

    String getLatestValidSecurityToken();

    /** Whether the token is one the session handed out. */
    default boolean isValidSecurityToken(String token) {
        return token != null && token.equals(getLatestValidSecurityToken());
    }

    INavigationHistory getNavigationHistory();
}
