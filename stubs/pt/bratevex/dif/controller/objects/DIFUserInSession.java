/* Stand-in for the framework's DIFUserInSession: the session's copy of the logged user, refreshed from the identity manager. */
package pt.bratevex.dif.controller.objects;

import java.util.Set;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class DIFUserInSession {

    private final String id;
    private String name;
    private String nick;
    private String email;
    private String password;

    public DIFUserInSession(IDIFUser user, String password) {
        this.id = user.getID();
        this.password = password;
        copy(user);
    }

    private void copy(IDIFUser user) {
        this.name = user.getName();
        this.nick = user.getNick();
        this.email = user.getEmail();
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Set<String> getGroupIDs() throws IdentityManagerException {
        return DIFIoCRegistry.get(IIdentityManager.class).getUserGroupsIDs(id);
    }

    public void refresh() throws IdentityManagerException {
        copy(DIFIoCRegistry.get(IIdentityManager.class).getUser(id));
    }
}
