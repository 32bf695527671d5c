/* Stand-in for the framework's IIdentityManager: users, groups and passwords. */
package pt.bratevex.dif.controller.security.managers;

import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.bratevex.dif.controller.security.objects.IDIFGroup;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.utils.Pagination;

public interface IIdentityManager {

    boolean isIdentityValid(String userID, String password) throws IdentityManagerException;

    void changePassword(String userID, String password) throws IdentityManagerException;

    IDIFUser getUser(String userID) throws IdentityManagerException;

    void updateUser(IDIFUser user, String userID) throws IdentityManagerException;

    Set<IDIFUser> getUsersByEmail(String email) throws IdentityManagerException;

    Set<String> getUserGroupsIDs(String userID) throws IdentityManagerException;

    boolean userExists(String userID) throws IdentityManagerException;

    void addUser(IDIFUser user) throws IdentityManagerException;

    String getExclusionCharaters() throws IdentityManagerException;

    void removeUser(String userID) throws IdentityManagerException;

    Set<IDIFUser> getUsersByAttributes(Map<String, String> attributes, Pagination page) throws IdentityManagerException;

    int countUsers(Map<String, String> attributes) throws IdentityManagerException;

    String getUserLoginAttributeName() throws IdentityManagerException;

    String getNameAttributeName() throws IdentityManagerException;

    String getMailAttributeName() throws IdentityManagerException;

    String getUserParentGroupAttributeName() throws IdentityManagerException;

    List<String> getManagedAttributes() throws IdentityManagerException;

    IDIFGroup getGroup(String groupID) throws IdentityManagerException;

    Set<IDIFGroup> getAllGroups() throws IdentityManagerException;

    void addGroup(IDIFGroup group) throws IdentityManagerException;

    void updateGroup(IDIFGroup group) throws IdentityManagerException;

    void removeGroup(String groupID) throws IdentityManagerException;

    void addUserToGroup(String userID, String groupID) throws IdentityManagerException;

    void removeUserFromGroup(String userID, String groupID) throws IdentityManagerException;

    Map<String, IDIFGroup> getUserGroups(String userID) throws IdentityManagerException;

    Map<String, IDIFGroup> getUserGroupsPagination(String userID, Pagination page) throws IdentityManagerException;

    int countAllGroupsOfUser(String userID) throws IdentityManagerException;

    Map<String, IDIFUser> getGroupUsers(String groupID) throws IdentityManagerException;

    Map<String, IDIFUser> getGroupUsersPagination(String groupID, Pagination page) throws IdentityManagerException;

    int countAllUsers(String groupID) throws IdentityManagerException;
}
