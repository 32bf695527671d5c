/* Stand-in for the framework's IIdentityManager: users, groups and passwords. */
package pt.bratevex.dif.controller.security.managers;

import java.util.Set;

import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;

public interface IIdentityManager {

    boolean isIdentityValid(String userID, String password) throws IdentityManagerException;

    void changePassword(String userID, String password) throws IdentityManagerException;

    IDIFUser getUser(String userID) throws IdentityManagerException;

    void updateUser(IDIFUser user, String userID) throws IdentityManagerException;

    Set<IDIFUser> getUsersByEmail(String email) throws IdentityManagerException;

    Set<String> getUserGroupsIDs(String userID) throws IdentityManagerException;
}
