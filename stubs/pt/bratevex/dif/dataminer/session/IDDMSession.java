/* Stand-in for the framework's IDDMSession: the dashboards side of a user's session (the profiles the user may take and the one taken). */
package pt.bratevex.dif.dataminer.session;

import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.exception.security.IdentityManagerException;

public interface IDDMSession {

    /** Works out again the profiles that the session's user may take. */
    void initialize(IDIFSession session) throws IdentityManagerException;

    List<IDDMUserProfile> getAvailableProfiles();

    IDDMUserProfile getActiveProfile();

    void setActiveProfile(IDDMUserProfile profile, String instanceID);
}
