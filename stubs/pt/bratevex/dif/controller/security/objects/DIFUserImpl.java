/* Stand-in for the framework's DIFUserImpl: a plain user bean. */
package pt.bratevex.dif.controller.security.objects;

import java.util.HashMap;
import java.util.Map;

public class DIFUserImpl implements IDIFUser {

    private String id;
    private String name;
    private String nick;
    private String email;
    private String password;
    private String profileID;
    /** The user's attributes; a copy shares them, so that setAttributes stores them at once. */
    private Map<String, Object> attributes = new HashMap<>();

    public DIFUserImpl() {
    }

    public DIFUserImpl(String id, String name, String nick, String email) {
        this.id = id;
        this.name = name;
        this.nick = nick;
        this.email = email;
    }

    /** A copy, so that a caller's changes reach the manager only through updateUser. */
    public DIFUserImpl(IDIFUser user) {
        this(user.getID(), user.getName(), user.getNick(), user.getEmail());
        this.profileID = user instanceof DIFUserImpl ? ((DIFUserImpl) user).profileID : null;
        this.attributes = user instanceof DIFUserImpl ? ((DIFUserImpl) user).attributes : attributes;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes.putAll(attributes);
    }

    public void setAttribute(String name, Object value) {
        this.attributes.put(name, value);
    }

    public String getProfileID() {
        return profileID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
