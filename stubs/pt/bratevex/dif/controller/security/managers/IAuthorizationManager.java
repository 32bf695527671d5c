/* Stand-in for the framework's IAuthorizationManager: the access rights (ACL entries) on the entities. */
package pt.bratevex.dif.controller.security.managers;

import java.util.List;

import pt.bratevex.dif.controller.security.objects.ACLEntry;
import pt.bratevex.dif.controller.security.objects.AuthorizationResult;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.exception.security.AuthorizationManagerException;

public interface IAuthorizationManager {

    void addACLEntry(ACLEntry entry) throws AuthorizationManagerException;

    void grantAccessToUser(String userID, Entity entityType, String entityID, boolean readonly) throws AuthorizationManagerException;

    void grantAccessToGroup(String groupID, Entity entityType, String entityID, boolean readonly) throws AuthorizationManagerException;

    void grantAccessToPublic(Entity entityType, String entityID, boolean readonly) throws AuthorizationManagerException;

    void revokeAccessFromUser(String userID, Entity entityType, String entityID);

    void revokeAccessFromGroup(String groupID, Entity entityType, String entityID);

    void revokeAccessFromPublic(Entity entityType, String entityID);

    List<ACLEntry> findACLEntriesByUser(String userID);

    List<ACLEntry> findACLEntriesByUserInherited(String userID) throws AuthorizationManagerException;

    List<ACLEntry> findACLEntriesByGroup(String groupID);

    List<ACLEntry> findACLEntriesByEntity(Entity entityType, String entityID);

    List<ACLEntry> findACLEntriesByApplication(String applicationID);

    List<ACLEntry> findACLEntriesByService(String serviceID);

    List<String> getReferencedGroupsCache();

    /** Whether the public may open the stage. */
    AuthorizationResult hasAccessPublic(IStage stage);

    /** Whether the user may open the stage. */
    AuthorizationResult hasAccessUser(String userID, IStage stage);
}
