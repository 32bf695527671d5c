/*
 * Stand-in for the framework's authorization manager: the access rights in memory. The runner adds
 * those that the entities' @AccessControl declare, as default entries, at start.
 */
package pt.bratevex.dif.controller.security.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import pt.bratevex.dif.controller.security.objects.ACLEntry;
import pt.bratevex.dif.controller.security.objects.AuthorizationResult;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.exception.security.AuthorizationManagerException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class AuthorizationManagerStaticImpl implements IAuthorizationManager {

    private final List<ACLEntry> entries = new ArrayList<>();

    private synchronized List<ACLEntry> find(Predicate<ACLEntry> condition) {
        List<ACLEntry> result = new ArrayList<>();
        for (ACLEntry entry : entries) {
            if (condition.test(entry)) {
                result.add(entry);
            }
        }
        return result;
    }

    private static Predicate<ACLEntry> on(Entity entityType, String entityID) {
        return entry -> entry.getEntityType() == entityType && entry.getEntityID().equalsIgnoreCase(entityID);
    }

    private static Predicate<ACLEntry> heldBy(ACLEntry holder) {
        return entry -> entry.getId().equalsIgnoreCase(holder.getId());
    }

    /** Keeps the entry, in place of the one that the same holder had on the entity; the entity must exist. */
    @Override
    public synchronized void addACLEntry(ACLEntry entry) throws AuthorizationManagerException {
        if (entry.getEntityType() == null || DIFIoCRegistry.get(IDEMManager.class).getEntity(entry.getEntityType(), entry.getEntityID()) == null) {
            String message = "There is no " + entry.getEntityType() + " \"" + entry.getEntityID() + "\"";
            throw new AuthorizationManagerException(message, new IllegalArgumentException(message));
        }
        entries.removeIf(on(entry.getEntityType(), entry.getEntityID()).and(heldBy(entry)));
        entries.add(entry);
    }

    private void grant(ACLEntry entry, Entity entityType, String entityID, boolean readonly) throws AuthorizationManagerException {
        entry.setEntityType(entityType);
        entry.setEntityID(entityID);
        entry.setEnabled(true);
        entry.setReadonlyAccess(readonly);
        addACLEntry(entry);
    }

    @Override
    public void grantAccessToUser(String userID, Entity entityType, String entityID, boolean readonly) throws AuthorizationManagerException {
        ACLEntry entry = new ACLEntry();
        entry.setUserID(userID);
        grant(entry, entityType, entityID, readonly);
    }

    @Override
    public void grantAccessToGroup(String groupID, Entity entityType, String entityID, boolean readonly) throws AuthorizationManagerException {
        ACLEntry entry = new ACLEntry();
        entry.setGroupID(groupID);
        grant(entry, entityType, entityID, readonly);
    }

    @Override
    public void grantAccessToPublic(Entity entityType, String entityID, boolean readonly) throws AuthorizationManagerException {
        ACLEntry entry = new ACLEntry();
        entry.setPublicAccess(true);
        grant(entry, entityType, entityID, readonly);
    }

    private synchronized void revoke(ACLEntry holder, Entity entityType, String entityID) {
        entries.removeIf(on(entityType, entityID).and(heldBy(holder)));
    }

    @Override
    public void revokeAccessFromUser(String userID, Entity entityType, String entityID) {
        ACLEntry holder = new ACLEntry();
        holder.setUserID(userID);
        revoke(holder, entityType, entityID);
    }

    @Override
    public void revokeAccessFromGroup(String groupID, Entity entityType, String entityID) {
        ACLEntry holder = new ACLEntry();
        holder.setGroupID(groupID);
        revoke(holder, entityType, entityID);
    }

    @Override
    public void revokeAccessFromPublic(Entity entityType, String entityID) {
        ACLEntry holder = new ACLEntry();
        holder.setPublicAccess(true);
        revoke(holder, entityType, entityID);
    }

    @Override
    public List<ACLEntry> findACLEntriesByUser(String userID) {
        return find(entry -> entry.isUserACL() && entry.getUserID().equalsIgnoreCase(userID));
    }

    /** The user's entries and those of the user's groups. */
    @Override
    public List<ACLEntry> findACLEntriesByUserInherited(String userID) throws AuthorizationManagerException {
        try {
            List<ACLEntry> result = findACLEntriesByUser(userID);
            for (String groupID : DIFIoCRegistry.get(IIdentityManager.class).getUserGroupsIDs(userID)) {
                result.addAll(findACLEntriesByGroup(groupID));
            }
            return result;
        } catch (IdentityManagerException e) {
            throw new AuthorizationManagerException(e.getMessage(), e);
        }
    }

    @Override
    public List<ACLEntry> findACLEntriesByGroup(String groupID) {
        return find(entry -> entry.isGroupACL() && entry.getGroupID().equals(groupID));
    }

    @Override
    public List<ACLEntry> findACLEntriesByEntity(Entity entityType, String entityID) {
        return find(on(entityType, entityID));
    }

    @Override
    public List<ACLEntry> findACLEntriesByApplication(String applicationID) {
        return findACLEntriesByEntity(Entity.APPLICATION, applicationID);
    }

    @Override
    public List<ACLEntry> findACLEntriesByService(String serviceID) {
        return findACLEntriesByEntity(Entity.SERVICE, serviceID);
    }

    /** The groups that hold any entry. */
    @Override
    public List<String> getReferencedGroupsCache() {
        List<String> result = new ArrayList<>();
        for (ACLEntry entry : find(ACLEntry::isGroupACL)) {
            if (!result.contains(entry.getGroupID())) {
                result.add(entry.getGroupID());
            }
        }
        return result;
    }

    @Override
    public AuthorizationResult hasAccessPublic(IStage stage) {
        return access(stage, entry -> entry.isPublicAccess());
    }

    @Override
    public AuthorizationResult hasAccessUser(String userID, IStage stage) {
        java.util.Set<String> groups;
        try {
            groups = DIFIoCRegistry.get(IIdentityManager.class).getUserGroupsIDs(userID);
        } catch (IdentityManagerException e) {
            return new AuthorizationResult(false, e.getMessage());
        }
        return access(stage, entry -> entry.isPublicAccess() || (entry.isUserACL() && entry.getUserID().equalsIgnoreCase(userID))
                || (entry.isGroupACL() && groups.contains(entry.getGroupID())));
    }

    /**
     * The stage, its service and its application must each have no enabled entry (open to all) or
     * an enabled entry that the holder test accepts.
     */
    private AuthorizationResult access(IStage stage, Predicate<ACLEntry> holder) {
        pt.bratevex.dif.dem.interfaces.IService service = stage.getService();
        pt.bratevex.dif.dem.interfaces.IApplication application = service == null ? null : service.getApplication();
        Object[][] levels = {{Entity.STAGE, stage.getID()}, {Entity.SERVICE, service == null ? null : service.getID()},
            {Entity.APPLICATION, application == null ? null : application.getID()}};
        for (Object[] level : levels) {
            if (level[1] != null) {
                List<ACLEntry> enabled = find(on((Entity) level[0], (String) level[1]).and(ACLEntry::isEnabled));
                if (!enabled.isEmpty() && enabled.stream().noneMatch(holder)) {
                    return new AuthorizationResult(false, level[0] + " " + level[1] + " is restricted");
                }
            }
        }
        return new AuthorizationResult(true, null);
    }
}
