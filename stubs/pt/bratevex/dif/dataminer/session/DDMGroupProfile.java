/*
 * Stand-in for the framework's dashboards profiles: a profile that a group's members may take.
 * Administrators see every area in admin mode; members of ddmusers see the areas not kept for
 * other profiles or groups.
 */
package pt.bratevex.dif.dataminer.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dataminer.definition.Area;
import pt.bratevex.dif.dataminer.definition.DashboardManager;
import pt.bratevex.dif.exception.security.IdentityManagerException;

public class DDMGroupProfile implements IDDMUserProfile {

    public static class Administrators extends DDMGroupProfile {
        Administrators() {
            super("administrators", "Administrators", "Administrator", true);
        }
    }

    public static class DDMUsers extends DDMGroupProfile {
        DDMUsers() {
            super("ddmusers", "ddmusers", "Dashboards user", false);
        }
    }

    private final String id;
    private final String groupID;
    private final String name;
    private final boolean adminMode;

    protected DDMGroupProfile(String id, String groupID, String name, boolean adminMode) {
        this.id = id;
        this.groupID = groupID;
        this.name = name;
        this.adminMode = adminMode;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getName(String instanceID, String language) {
        return name;
    }

    @Override
    public String getDescription(String instanceID, String language) {
        return name + " (" + groupID + ")";
    }

    @Override
    public String getProfileNameOnly(String instanceID, String language) {
        return name;
    }

    @Override
    public boolean isAllowUserToSelectInstance() {
        return false;
    }

    @Override
    public List<String> getInstanceIDs() {
        return Collections.emptyList();
    }

    @Override
    public boolean isAdminMode() {
        return adminMode;
    }

    @Override
    public boolean isAvailableFor(Set<String> groupIDs) {
        return groupIDs.contains(groupID);
    }

    @Override
    public Map<String, Area> getAreas(IDIFSession session, String managerID) {
        Map<String, Area> result = new LinkedHashMap<String, Area>();
        if (!DashboardManager.exists(managerID)) {
            return result;
        }
        Set<String> groups;
        try {
            groups = session.isLogged() ? session.getUser().getGroupIDs() : Collections.<String>emptySet();
        } catch (IdentityManagerException e) {
            groups = Collections.emptySet();
        }
        for (Area area : DashboardManager.getInstance(managerID).getAreas().values()) {
            boolean profileAllowed = isEmpty(area.getDefaultProfilesToRestrict()) || area.getDefaultProfilesToRestrict().contains(id);
            List<String> groupsAllowed = isEmpty(area.getDefaultGroupsToRestrict()) ? null : new ArrayList<String>(area.getDefaultGroupsToRestrict());
            if (groupsAllowed != null) {
                groupsAllowed.retainAll(groups);
            }
            if (adminMode || (profileAllowed && (groupsAllowed == null || !groupsAllowed.isEmpty()))) {
                result.put(area.getId(), area);
            }
        }
        return result;
    }

    private static boolean isEmpty(List<String> list) {
        return list == null || list.isEmpty() || (list.size() == 1 && list.get(0).isEmpty());
    }
}
