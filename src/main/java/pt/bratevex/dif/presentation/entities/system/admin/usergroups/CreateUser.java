/*
 * Creates a new user from the newUserForm submission. A validation hook adds an error when the two
 * passwords differ. saveUser runs only when no parameter errors are recorded: it rejects an
 * existing user ID, then adds the user, joins the chosen groups and adds the user to the identity
 * cache, in that order. The groups handler fills the group combo box from the same cache.
 */
package pt.bratevex.dif.presentation.entities.system.admin.usergroups;

import com.google.inject.Inject;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.dem.objects.parameters.types.StringArray;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;

@StageDefinition(name = "Create User", service = "usergroupservice", id = "createuser")
@View(target = "internal/admin/CreateUser.jsp")
@AccessControl(groups = { "Administrators" })
public class CreateUser {

    @Inject
    protected IIdentityManager                  identityManager;

    @InjectMessages
    protected Map<String, String>               messages;

    @InjectParameterErrors
    protected ParameterErrors                   parameterErrors;

    @Parameter(linkToForm = "newUserForm", constraints = "required,email", trusted = true)
    protected String                            userEmail;

    // Also stored as the user's nick in saveUser.
    @Parameter(linkToForm = "newUserForm", constraints = "required")
    protected String                            userID;

    @Parameter(linkToForm = "newUserForm", constraints = "required")
    protected String                            userName;

    @Parameter(linkToForm = "newUserForm", constraints = "required")
    protected String                            userPassword;

    @Parameter(linkToForm = "newUserForm", constraints = "required")
    protected String                            userPasswordCheck;


    // Optional; each element is a group passed to addUserToGroup after the user exists.
    @Parameter(linkToForm="newUserForm")
    protected StringArray                       usergroups;

    @OnAJAX("groups")
    public IJSONResponse getGroups() throws DataSetException, IdentityManagerException {
        // Feeds the group combo box from the cached groups, using the name field for display.
        return new JSONResponseDataSetComboBox(IdentityManagerCache.getGroupsCache(false), "name");
    }

    @OnAJAXSubmit("newUserForm")
    public String saveUser() throws IdentityManagerException, DataSetException {

        // Any recorded parameter error makes the submit return null without creating anything.
        if (!parameterErrors.hasErrors()) {

            // A blank userID skips the existence check.
            if (StringUtils.isNotBlank(userID) && identityManager.userExists(userID)) {
                throw new IdentityManagerException(messages.get("userExists"));
            }

            IDIFUser user = new DIFUserImpl();
            user.setID(userID);
            user.setNick(userID);
            user.setName(userName);
            user.setPassword(userPassword);
            user.setEmail(userEmail);
            // The user is stored before any group is joined, so a failed group join leaves the
            // user already created.
            identityManager.addUser(user);
            
            if(usergroups != null) {
            	
            	usergroups.forEach(group -> {
            		try {
						identityManager.addUserToGroup(userID, group);
					} catch (IdentityManagerException e) {
						// Wrapped because the lambda cannot throw a checked exception; it stops
						// the remaining joins and skips the cache update.
						throw new RuntimeException(e);
					}
            	});
            }
            
            // Adds the new user to the identity cache directly instead of reloading the cache.
            IdentityManagerCache.addUserToCache(user);
            
            return user.getID();

        } else {
            return null;
        }
    }

    @OnSubmitValidationLogic("newUserForm")
    public void saveUserValidation() throws ParameterException {

        // The check runs only when both passwords are present, and the error is attached to
        // userPasswordCheck.
        if (userPassword != null && userPasswordCheck != null && !userPassword.equals(userPasswordCheck)) {
            parameterErrors.addParameterError("userPasswordCheck", new ParameterError(messages.get("differentPassword"), ParameterErrorType.OTHER));
        }

    }

}
