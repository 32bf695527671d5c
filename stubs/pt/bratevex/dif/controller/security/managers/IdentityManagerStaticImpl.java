/*
 * Stand-in for the framework's identity manager: users, groups and passwords in memory, seeded at
 * start from the applications' @User and @Group annotations. Its groups are the repository's groups:
 * each one made or removed here is stored in or deleted from DIF.GROUPS.
 */
package pt.bratevex.dif.controller.security.managers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import pt.bratevex.dif.controller.security.objects.DIFGroupImpl;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.controller.security.objects.IDIFGroup;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.managers.impl.model.data.Groups;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.utils.Pagination;
import pt.bratevex.utils.common.StringUtils;

public class IdentityManagerStaticImpl implements IIdentityManager {

    private final Map<String, IDIFUser> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, IDIFGroup> groups = new LinkedHashMap<>();
    private final Map<String, Set<String>> userGroups = new LinkedHashMap<>();

    private IDIFUser find(String userID) throws IdentityManagerException {
        IDIFUser user = userID == null ? null : users.get(userID.toLowerCase());
        if (user == null) {
            throw failure("The user \"" + userID + "\" does not exist");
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
        groups.put(groupID, new DIFGroupImpl(groupID, name));
        storeGroup(groupID, true);
    }

    public synchronized void addUserToGroup(String userID, String groupID) {
        userGroups.computeIfAbsent(userID.toLowerCase(), k -> new HashSet<>()).add(groupID);
        if (groups.putIfAbsent(groupID, new DIFGroupImpl(groupID, groupID)) == null) {
            storeGroup(groupID, true);
        }
    }

    /** Stores the group in the repository's DIF.GROUPS (or deletes it from there). */
    private static void storeGroup(String groupID, boolean store) {
        try {
            Groups group = new Groups();
            group.setId(groupID);
            if (store) {
                Groups.getDataSetInstance().update(group);
            } else {
                Groups.getDataSetInstance().delete(groupID);
            }
        } catch (DataSetException e) {
            throw new IllegalStateException("Cannot " + (store ? "store" : "delete") + " the group \"" + groupID + "\" in the repository", e);
        }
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
        return userExists(userID) ? new DIFUserImpl(find(userID)) : null;
    }

    @Override
    public synchronized void updateUser(IDIFUser user, String userID) throws IdentityManagerException {
        find(userID);
        users.put(userID.toLowerCase(), new DIFUserImpl(user));
        if (user.getPassword() != null) {
            passwords.put(userID.toLowerCase(), user.getPassword());
        }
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

    /** The attributes by which users are searched, besides the user's own ones. */
    private static final String LOGIN = "id", NAME = "name", MAIL = "email", GROUPS = "groups";

    /** A failure of the store, given as the cause that callers report. */
    private static IdentityManagerException failure(String message) {
        return new IdentityManagerException(message, new IllegalArgumentException(message));
    }

    @Override
    public synchronized boolean userExists(String userID) {
        return userID != null && users.containsKey(userID.toLowerCase());
    }

    @Override
    public synchronized void addUser(IDIFUser user) throws IdentityManagerException {
        if (!StringUtils.isNotBlank(user.getID()) || userExists(user.getID())) {
            throw failure("The user \"" + user.getID() + "\" is taken or has no id");
        }
        addUser(user, user.getPassword());
        if (user instanceof DIFUserImpl && StringUtils.isNotBlank(((DIFUserImpl) user).getProfileID())) {
            addUserToGroup(user.getID(), ((DIFUserImpl) user).getProfileID());
        }
    }

    /** The characters a user id may not hold: the setting IdentityManagerStaticImpl.exclusionCharaters (none by default). */
    @Override
    public String getExclusionCharaters() {
        return pt.bratevex.utils.config.ConfigurationsPropertiesImpl.getSetting("IdentityManagerStaticImpl.exclusionCharaters");
    }

    @Override
    public synchronized void removeUser(String userID) throws IdentityManagerException {
        String key = find(userID).getID().toLowerCase();
        users.remove(key);
        passwords.remove(key);
        userGroups.remove(key);
    }

    private List<String> attributeValues(IDIFUser user, String attribute) {
        switch (attribute) {
            case LOGIN: return Arrays.asList(user.getID());
            case NAME: return Arrays.asList(user.getName());
            case MAIL: return Arrays.asList(user.getEmail());
            case GROUPS: return new ArrayList<>(userGroups.getOrDefault(user.getID().toLowerCase(), new HashSet<>()));
            default: return Arrays.asList(StringUtils.toStringOrNull(user.getAttributes().get(attribute)));
        }
    }

    /** The users whose every given attribute matches its pattern ('*' for any text, case ignored), by id. */
    private List<IDIFUser> usersMatching(Map<String, String> attributes) {
        List<IDIFUser> result = new ArrayList<>();
        for (IDIFUser user : users.values()) {
            boolean matches = true;
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                List<String> parts = new ArrayList<>();
                for (String part : attribute.getValue().split("\\*", -1)) {
                    parts.add(Pattern.quote(part));
                }
                Pattern pattern = Pattern.compile(String.join(".*", parts), Pattern.CASE_INSENSITIVE);
                matches &= attributeValues(user, attribute.getKey()).stream().anyMatch(v -> v != null && pattern.matcher(v).matches());
            }
            if (matches) {
                result.add(new DIFUserImpl(user));
            }
        }
        result.sort(Comparator.comparing(IDIFUser::getID, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    @Override
    public synchronized Set<IDIFUser> getUsersByAttributes(Map<String, String> attributes, Pagination page) {
        return new LinkedHashSet<>(Pagination.page(usersMatching(attributes), page));
    }

    @Override
    public synchronized int countUsers(Map<String, String> attributes) {
        return usersMatching(attributes).size();
    }

    @Override
    public String getUserLoginAttributeName() {
        return LOGIN;
    }

    @Override
    public String getNameAttributeName() {
        return NAME;
    }

    @Override
    public String getMailAttributeName() {
        return MAIL;
    }

    @Override
    public String getUserParentGroupAttributeName() {
        return GROUPS;
    }

    /** Attributes beyond id, name and e-mail that this manager keeps for every user: none. */
    @Override
    public List<String> getManagedAttributes() {
        return new ArrayList<>();
    }

    @Override
    public synchronized IDIFGroup getGroup(String groupID) {
        IDIFGroup group = groupID == null ? null : groups.get(groupID);
        return group == null ? null : new DIFGroupImpl(group);
    }

    @Override
    public synchronized Set<IDIFGroup> getAllGroups() {
        Set<IDIFGroup> result = new LinkedHashSet<>();
        for (IDIFGroup group : groups.values()) {
            result.add(new DIFGroupImpl(group));
        }
        return result;
    }

    @Override
    public synchronized void addGroup(IDIFGroup group) throws IdentityManagerException {
        if (!StringUtils.isNotBlank(group.getID()) || groups.containsKey(group.getID())) {
            throw failure("The group \"" + group.getID() + "\" is taken or has no id");
        }
        groups.put(group.getID(), new DIFGroupImpl(group));
        storeGroup(group.getID(), true);
    }

    @Override
    public synchronized void updateGroup(IDIFGroup group) throws IdentityManagerException {
        if (getGroup(group.getID()) == null) {
            throw failure("The group \"" + group.getID() + "\" does not exist");
        }
        groups.put(group.getID(), new DIFGroupImpl(group));
    }

    @Override
    public synchronized void removeGroup(String groupID) throws IdentityManagerException {
        if (!groups.containsKey(groupID)) {
            throw failure("The group \"" + groupID + "\" does not exist");
        }
        storeGroup(groupID, false);
        groups.remove(groupID);
        for (Set<String> members : userGroups.values()) {
            members.remove(groupID);
        }
    }

    @Override
    public synchronized void removeUserFromGroup(String userID, String groupID) throws IdentityManagerException {
        if (!userGroups.getOrDefault(find(userID).getID().toLowerCase(), new HashSet<>()).remove(groupID)) {
            throw failure("The user \"" + userID + "\" is not in the group \"" + groupID + "\"");
        }
    }

    @Override
    public synchronized Map<String, IDIFGroup> getUserGroups(String userID) throws IdentityManagerException {
        Map<String, IDIFGroup> result = new LinkedHashMap<>();
        for (String groupID : new java.util.TreeSet<>(getUserGroupsIDs(userID))) {
            result.put(groupID, getGroup(groupID));
        }
        return result;
    }

    @Override
    public synchronized Map<String, IDIFGroup> getUserGroupsPagination(String userID, Pagination page) throws IdentityManagerException {
        Map<String, IDIFGroup> result = new LinkedHashMap<>();
        for (IDIFGroup group : Pagination.page(new ArrayList<>(getUserGroups(userID).values()), page)) {
            result.put(group.getID(), group);
        }
        return result;
    }

    @Override
    public synchronized int countAllGroupsOfUser(String userID) throws IdentityManagerException {
        return getUserGroups(userID).size();
    }

    @Override
    public synchronized Map<String, IDIFUser> getGroupUsers(String groupID) {
        Map<String, IDIFUser> result = new LinkedHashMap<>();
        for (IDIFUser user : usersMatching(Map.of(GROUPS, groupID))) {
            result.put(user.getID(), user);
        }
        return result;
    }

    @Override
    public synchronized Map<String, IDIFUser> getGroupUsersPagination(String groupID, Pagination page) {
        Map<String, IDIFUser> result = new LinkedHashMap<>();
        for (IDIFUser user : Pagination.page(new ArrayList<>(getGroupUsers(groupID).values()), page)) {
            result.put(user.getID(), user);
        }
        return result;
    }

    @Override
    public synchronized int countAllUsers(String groupID) {
        return getGroupUsers(groupID).size();
    }
}
