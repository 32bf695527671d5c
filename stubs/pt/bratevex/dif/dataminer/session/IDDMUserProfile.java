/* Stand-in for the framework's IDDMUserProfile: a dashboards profile a user may take, and the areas it shows. */
package pt.bratevex.dif.dataminer.session;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dataminer.definition.Area;

public interface IDDMUserProfile {

    String getID();

    String getName(String instanceID, String language);

    String getDescription(String instanceID, String language);

    String getProfileNameOnly(String instanceID, String language);

    boolean isAllowUserToSelectInstance();

    List<String> getInstanceIDs();

    boolean isAdminMode();

    /** Whether a user of those groups may take the profile. */
    boolean isAvailableFor(java.util.Set<String> groupIDs);

    /** The areas of the dashboard manager that the profile shows to the session's user (the same objects). */
    Map<String, Area> getAreas(IDIFSession session, String managerID);
}
