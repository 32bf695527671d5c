/* Stand-in for the framework's IDIFUser: a user of the identity manager. */
package pt.bratevex.dif.controller.security.objects;

import java.util.Map;

public interface IDIFUser {

    String getID();

    void setID(String id);

    String getName();

    void setName(String name);

    String getNick();

    void setNick(String nick);

    String getEmail();

    void setEmail(String email);

    String getPassword();

    void setPassword(String password);

    void setProfileID(String profileID);

    Map<String, Object> getAttributes();

    void setAttributes(Map<String, Object> attributes);

    void setAttribute(String name, Object value);

    /** Whether the user may open the stage (by the access rights of the user, the user's groups and the public). */
    default boolean canAccess(pt.bratevex.dif.dem.interfaces.IStage stage) {
        return pt.bratevex.dif.ioc.DIFIoCRegistry.get(pt.bratevex.dif.controller.security.managers.IAuthorizationManager.class)
                .hasAccessUser(getID(), stage).hasAccess();
    }
}
