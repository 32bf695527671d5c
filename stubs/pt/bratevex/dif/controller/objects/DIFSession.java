/* Stand-in for the framework's DIFSession: a session in memory. */
package pt.bratevex.dif.controller.objects;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

public class DIFSession implements IDIFSession {

    private final String sessionID = UUID.randomUUID().toString();
    private final Map<String, Object> attributes = new HashMap<>();
    private DIFUserInSession user;
    private String language = "en";

    @Override
    public String getSessionID() {
        return sessionID;
    }

    @Override
    public boolean isLogged() {
        return user != null;
    }

    @Override
    public DIFUserInSession getUser() {
        return user;
    }

    @Override
    public void setUser(DIFUserInSession user) {
        this.user = user;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
