/* Stand-in for the framework's ACLEntry: a right on an entity, granted to a user, a group or the public. */
package pt.bratevex.dif.controller.security.objects;

import pt.bratevex.dif.dem.Entity;

public class ACLEntry {

    private Entity entityType;
    private String entityID;
    private String userID;
    private String groupID;
    private boolean publicAccess;
    private boolean enabled;
    /** Set for the entries that the entities' @AccessControl declare. */
    private boolean isDefault;
    private boolean readonlyAccess;

    /** The row id of the entry among those of its entity: "public", "user:<id>" or "group:<id>". */
    public String getId() {
        return publicAccess ? "public" : userID != null ? "user:" + userID : "group:" + groupID;
    }

    public Entity getEntityType() {
        return entityType;
    }

    public void setEntityType(Entity entityType) {
        this.entityType = entityType;
    }

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public boolean isPublicAccess() {
        return publicAccess;
    }

    public void setPublicAccess(boolean publicAccess) {
        this.publicAccess = publicAccess;
    }

    public boolean isUserACL() {
        return !publicAccess && userID != null;
    }

    public boolean isGroupACL() {
        return !publicAccess && userID == null && groupID != null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isReadonlyAccess() {
        return readonlyAccess;
    }

    public void setReadonlyAccess(boolean readonlyAccess) {
        this.readonlyAccess = readonlyAccess;
    }
}
