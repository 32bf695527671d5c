/* Stand-in for the framework's DIFUserInSession: the session's copy of the logged user, refreshed from the identity manager. */
package pt.bratevex.dif.controller.objects;

import java.util.Set;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class DIFUserInSession implements IDIFUser {

    private String id;
    private String name;
    private String nick;
    private String email;
    private String password;
    private String profileID;
    private final java.util.Map<String, Object> attributes = new java.util.HashMap<>();

    public DIFUserInSession(IDIFUser user, String password) {
        this.id = user.getID();
        this.password = password;
        copy(user);
    }

    private void copy(IDIFUser user) {
        this.name = user.getName();
        this.nick = user.getNick();
        this.email = user.getEmail();
        this.attributes.clear();
        if (user.getAttributes() != null) {
            this.attributes.putAll(user.getAttributes());
        }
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

    @Override
    public void setID(String id) {
        this.id = id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setNick(String nick) {
        this.nick = nick;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    @Override
    public java.util.Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public void setAttributes(java.util.Map<String, Object> attributes) {
        this.attributes.clear();
        this.attributes.putAll(attributes);
    }

    @Override
    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
