/* Stand-in for the framework's DDMSession: a session's dashboards state, kept in the session; its profiles are those bound in the IoC registry that the user's groups allow. */
package pt.bratevex.dif.dataminer.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class DDMSession implements IDDMSession {

    private static final String SESSION_ATTRIBUTE = "DDMSession";

    private List<IDDMUserProfile> availableProfiles = new ArrayList<IDDMUserProfile>();
    private IDDMUserProfile activeProfile;
    private String userID;

    /** The session's dashboards state, worked out again when the session's user changed. */
    public static synchronized DDMSession getInstance(IDIFSession session) {
        DDMSession ddmSession = (DDMSession) session.getAttribute(SESSION_ATTRIBUTE);
        if (ddmSession == null) {
            ddmSession = new DDMSession();
            session.addAttribute(SESSION_ATTRIBUTE, ddmSession);
        }
        String currentUser = session.isLogged() ? session.getUser().getID() : null;
        if (ddmSession.availableProfiles.isEmpty() || currentUser == null || !currentUser.equals(ddmSession.userID)) {
            try {
                ddmSession.initialize(session);
            } catch (IdentityManagerException e) {
                ddmSession.availableProfiles = new ArrayList<IDDMUserProfile>();
            }
        }
        return ddmSession;
    }

    @Override
    public void initialize(IDIFSession session) throws IdentityManagerException {
        userID = session.isLogged() ? session.getUser().getID() : null;
        Set<String> groups = session.isLogged() ? session.getUser().getGroupIDs() : Collections.<String>emptySet();
        List<IDDMUserProfile> profiles = new ArrayList<IDDMUserProfile>();
        for (IDDMUserProfile profile : DIFIoCRegistry.getRegistry().getImplementations(IDDMUserProfile.class)) {
            if (profile.isAvailableFor(groups)) {
                profiles.add(profile);
            }
        }
        availableProfiles = profiles;
        if (activeProfile != null && !profiles.contains(activeProfile)) {
            activeProfile = null;
        }
    }

    @Override
    public List<IDDMUserProfile> getAvailableProfiles() {
        return availableProfiles;
    }

    @Override
    public IDDMUserProfile getActiveProfile() {
        return activeProfile;
    }

    @Override
    public void setActiveProfile(IDDMUserProfile profile, String instanceID) {
        this.activeProfile = profile;
    }
}
