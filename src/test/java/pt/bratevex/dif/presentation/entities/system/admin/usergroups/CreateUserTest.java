/*
 * Checks the create-user stage end to end: each test logs in, sends requests through run, and
 * looks for expected text in the printed output. A created user must then show up in the user
 * explorer with its groups and be able to log in. A taken name, unequal passwords or an empty
 * password must be reported, and no user may be created.
 */
package pt.bratevex.dif.presentation.entities.system.admin.usergroups;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class CreateUserTest extends RunnerTestSupport {

    /**
     * Builds an AJAX submission of the new-user form in which the id is both the user ID and the
     * local part of the email. The extra text is appended as it is, so it must be empty or start
     * with a space, as in " usergroups=A,B".
     */
    private String create(String id, String password, String check, String extra) {
        return run("stage=createuser form=newUserForm ajax_mode=true userID=" + id + " userName=New%20User userEmail=" + id
                + "@example.org userPassword=" + password + " userPasswordCheck=" + check + extra);
    }

    @Test
    public void theNewUserIsListedInItsGroupsAndLogsIn() {
        login();
        String out = run("stage=createuser event=groups");
        assertTrue(out, out.contains("{\"id\":\"DocumentValidators\",\"name\":\"Document validator\"}"));
        out = create("cu1", "pw-Cu1", "pw-Cu1", " usergroups=DocumentValidators,workflowVirtualUsers");
        assertTrue(out, out.contains("json: \"cu1\""));
        out = run("stage=userexplorer event=users rest=GET start=0 limit=10 idFilter=cu1");
        assertTrue(out, out.contains("{\"ID\":\"cu1\",\"name\":\"New User\",\"email\":\"cu1@example.org\""));
        out = run("stage=userexplorer event=selectedGrupos userId=cu1");
        // The total is 2 because two groups were given when the user was created, and
        // DocumentValidators is listed first.
        assertTrue(out, out.contains("\"total\":2,\"result\":[{\"ID\":\"DocumentValidators\""));
        out = run("stage=loginstage form=login _user=cu1 _pass=pw-Cu1");
        assertTrue(out, out.contains("session: logged as cu1"));
    }

    @Test
    public void aTakenUserNameOrDifferentPasswordsCreateNobody() {
        login();
        String out = create("admin", "pw-Ad1", "pw-Ad1", "");
        assertTrue(out, out.contains("exception: pt.bratevex.dif.exception.security.IdentityManagerException: A user with this user name already exists."));
        out = create("cu2", "pw-Cu2", "other", "");
        assertTrue(out, out.contains("parameter error: userPasswordCheck: The password and its confirmation do not match."));
        out = create("cu3", "", "", "");
        assertTrue(out, out.contains("parameter error: userpassword: required"));
        // Logs out so that the next login shows whether cu2 exists: it is refused because the
        // mismatched form created nobody.
        run("stage=logoutstage");
        out = run("stage=loginstage form=login _user=cu2 _pass=pw-Cu2");
        assertTrue(out, out.contains("authentication error: Invalid user or password"));
    }
}
