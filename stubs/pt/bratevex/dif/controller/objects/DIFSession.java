/* Stand-in for the framework's DIFSession: a session in memory, whose security token the host gives (random when it gives none), its attributes shared safely with a request's worker threads. */
package pt.bratevex.dif.controller.objects;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.controller.interfaces.IDIFSession;

public class DIFSession implements IDIFSession {

    private final String sessionID = UUID.randomUUID().toString();
    /** The token that the session's pages hand back with their requests. */
    private final String securityToken;
    private final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<>());
    private DIFUserInSession user;
    private String language = "en";
    private final long firstAccessTime = System.currentTimeMillis();
    private long lastAccessTime = firstAccessTime;
    private long numberOfRequests;
    private ClientDescriptor clientDescriptor;

    /** A session with a random security token. */
    public DIFSession() {
        this(null);
    }

    /** A session whose security token is the one given, or a random one when null. */
    public DIFSession(String securityToken) {
        this.securityToken = securityToken != null ? securityToken : UUID.randomUUID().toString();
    }

    /** Counts a request served in this session, whose client becomes the session's client. */
    public synchronized void registerRequest(IDIFRequest request) {
        numberOfRequests++;
        lastAccessTime = System.currentTimeMillis();
        clientDescriptor = request.getClient();
    }

    public long getFirstAccessTime() {
        return firstAccessTime;
    }

    public synchronized long getLastAccessTime() {
        return lastAccessTime;
    }

    public synchronized long getNumberOfRequests() {
        return numberOfRequests;
    }

    public synchronized ClientDescriptor getClientDescriptor() {
        return clientDescriptor;
    }

    @Override
    public String getSessionID() {
        return sessionID;
    }

    @Override
    public String getLatestValidSecurityToken() {
        return securityToken;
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

    private final NavigationHistory navigationHistory = new NavigationHistory();

    @Override
    public NavigationHistory getNavigationHistory() {
        return navigationHistory;
    }
}
