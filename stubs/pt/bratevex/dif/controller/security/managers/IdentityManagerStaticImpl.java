/*
 * Stand-in for the framework's identity manager: users, groups and passwords in memory, seeded at
 * start from the applications' @User and @Group annotations.
 */
package pt.bratevex.dif.controller.security.managers;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;

public class IdentityManagerStaticImpl implements IIdentityManager {

    private final Map<String, IDIFUser> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, String> groups = new LinkedHashMap<>();
    private final Map<String, Set<String>> userGroups = new LinkedHashMap<>();

    private IDIFUser find(String userID) throws IdentityManagerException {
        IDIFUser user = userID == null ? null : users.get(userID.toLowerCase());
        if (user == null) {
            throw new IdentityManagerException("The user \"" + userID + "\" does not exist");
        }
        return user;
    }

    public synchronized void addUser(IDIFUser user, String password) {
        users.put(user.getID().toLowerCase(), new DIFUserImpl(user));
        if (password != null) {
            passwords.put(user.getID().toLowerCase(), password);
        }
    }

    public synchronized void addGroup(String groupID, String name) {
        groups.put(groupID, name);
    }

    public synchronized void addUserToGroup(String userID, String groupID) {
        userGroups.computeIfAbsent(userID.toLowerCase(), k -> new HashSet<>()).add(groupID);
        groups.putIfAbsent(groupID, groupID);
    }

    @Override
    public synchronized boolean isIdentityValid(String userID, String password) throws IdentityManagerException {
        return userID != null && users.containsKey(userID.toLowerCase()) && password != null
                && password.equals(passwords.get(userID.toLowerCase()));
    }

    @Override
    public synchronized void changePassword(String userID, String password) throws IdentityManagerException {
        passwords.put(find(userID).getID().toLowerCase(), password);
    }

    @Override
    public synchronized IDIFUser getUser(String userID) throws IdentityManagerException {
        return new DIFUserImpl(find(userID));
    }

    @Override
    public synchronized void updateUser(IDIFUser user, String userID) throws IdentityManagerException {
        find(userID);
        users.put(userID.toLowerCase(), new DIFUserImpl(user));
    }

    @Override
    public synchronized Set<IDIFUser> getUsersByEmail(String email) throws IdentityManagerException {
        Set<IDIFUser> result = new HashSet<>();
        for (IDIFUser user : users.values()) {
            if (email != null && email.equalsIgnoreCase(user.getEmail())) {
                result.add(new DIFUserImpl(user));
            }
        }
        return result;
    }

    @Override
    public synchronized Set<String> getUserGroupsIDs(String userID) throws IdentityManagerException {
        return new HashSet<>(userGroups.getOrDefault(find(userID).getID().toLowerCase(), new HashSet<>()));
    }
}
