/*
 * Tests how group rights govern access to the createuser stage. Users are created in chosen
 * groups, and the explorer grants or revokes the stage for a group. Each user then opens the stage
 * with their own credentials. Because the user requests switch the session, admin steps call login
 * first.
 */
package pt.bratevex.dif.presentation.entities.system.admin.acl;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class AccessControlExplorerTest extends RunnerTestSupport {

    /**
     * The refusal every user gets when none of their groups holds a right on the stage.
     */
    private static final String REFUSED = "access denied: the user holds no right on STAGE createuser";

    /** Creates a user in the group, as admin. */
    private void createUser(String id, String group) {
        login();
        run("stage=createuser form=newUserForm ajax_mode=true userID=" + id + " userName=" + id + " userEmail=" + id
                + "@example.org userPassword=pw-" + id + " userPasswordCheck=pw-" + id + " usergroups=" + group);
    }

    /**
     * Opens the stage's groups event with the user's credentials, using the pw- password
     * convention of createUser.
     */
    private String openAs(String id) {
        return run("stage=createuser event=groups _user=" + id + " _pass=pw-" + id);
    }

    @Test
    public void aRightGrantedToAGroupLetsItsUsersOpenTheStage() {
        createUser("acl1", "DocumentValidators");
        createUser("acl2", "workflowVirtualUsers");
        // Before the grant, acl1 is refused.
        assertTrue(openAs("acl1").contains(REFUSED));
        login();
        String out = run("stage=accesscontrolexplorer event=addCredencial groupID=DocumentValidators id=STAGE:createuser");
        // A successful grant answers an empty JSON string.
        assertTrue(out, out.contains("json: \"\""));
        out = run("stage=accesscontrolexplorer event=groupacls groupID=DocumentValidators");
        assertTrue(out, out.contains("{\"id\":\"STAGE:createuser\",\"applicationCalc\":\"DIF Administration\","
                + "\"entityCalc\":\"Service: User and Group Management Service [Create User]\""));
        out = openAs("acl1");
        assertTrue(out, out.contains("\"id\":\"DocumentValidators\""));
        // acl2 is in a group without the grant and stays refused.
        assertTrue(openAs("acl2").contains(REFUSED));
    }

    @Test
    public void aRevokedRightNoLongerOpensTheStageAndAnUnknownEntityTakesNone() {
        createUser("acl3", "workflowVirtualUsers");
        // A grant on an unknown stage is refused with a message naming it, and nothing is granted.
        String out = run("stage=accesscontrolexplorer event=addCredencial groupID=workflowVirtualUsers id=STAGE:nosuchstage");
        assertTrue(out, out.contains("json: \"There is no STAGE \\\"nosuchstage\\\"\""));
        run("stage=accesscontrolexplorer event=addCredencial groupID=workflowVirtualUsers id=STAGE:createuser");
        assertTrue(openAs("acl3").contains("\"id\":\"DocumentValidators\""));
        login();
        // The same groupacls event with rest=DELETE revokes the grant.
        run("stage=accesscontrolexplorer event=groupacls rest=DELETE groupID=workflowVirtualUsers id=STAGE:createuser");
        assertTrue(openAs("acl3").contains(REFUSED));
        // After logout, a request without credentials is refused as needing a login.
        assertTrue(run("stage=logoutstage", "stage=createuser event=groups").contains("access denied: login required"));
    }
}
