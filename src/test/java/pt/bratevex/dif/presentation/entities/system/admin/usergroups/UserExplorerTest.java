/*
 * Checks the user explorer stage through printed output. It covers adding and updating users,
 * group membership, rights and user parameters, and checks that bad input is reported and changes
 * nothing. Several events are sent without a userId and act on the user named by an earlier call,
 * so the order of the calls in a test matters.
 */
package pt.bratevex.dif.presentation.entities.system.admin.usergroups;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class UserExplorerTest extends RunnerTestSupport {

    /**
     * Uses the lower-case parameter names of the user explorer, which differ from the camel-case
     * fields of the create-user form. The email is derived from the id.
     */
    private String addUser(String id, String password, String check) {
        return run("stage=userexplorer event=addUser username=" + id + " fullname=Full%20" + id + " userpassword=" + password
                + " userpasswordcheck=" + check + " useremail=" + id + "@example.org");
    }

    @Test
    public void aUserAddedIsListedJoinsAGroupAndLogsInWithWhatWasSet() {
        login();
        assertTrue(addUser("ux1", "pw-1", "pw-1").contains("json: \"success\""));
        // The filter is upper case, yet ux1 is found, so the id filter ignores case.
        String out = run("stage=userexplorer event=users rest=GET start=0 limit=10 idFilter=UX1");
        assertTrue(out, out.contains("\"total\":1,\"result\":[{\"ID\":\"ux1\",\"name\":\"Full ux1\",\"email\":\"ux1@example.org\""));
        assertTrue(run("stage=userexplorer event=addGrupo userId=ux1 idToAdd=DocumentValidators").contains("json: \"\""));
        // No userId is sent. The listed group is the one just given to ux1, so this call relies on
        // the preceding addGrupo having chosen the user.
        out = run("stage=userexplorer event=selectedGrupos");
        assertTrue(out, out.contains("\"total\":1,\"result\":[{\"ID\":\"DocumentValidators\",\"name\":\"Document validator\"}]"));
        out = run("stage=userexplorer event=availableGrupos");
        // Available groups leave out those the user already belongs to.
        assertTrue(out, out.contains("\"id\":\"Administrators\"") && !out.contains("\"id\":\"DocumentValidators\""));
        out = run("stage=userexplorer event=users rest=GET start=0 limit=10 groupFilter=DocumentValidators");
        assertTrue(out, out.contains("\"ID\":\"ux1\""));
        // The update also changes the password, and the login at the end of the test proves it.
        out = run("stage=userexplorer event=updateUser username=ux1 fullname=Renamed userpassword=pw-2 userpasswordcheck=pw-2 useremail=r@example.org");
        assertTrue(out, out.contains("json: \"success\""));
        // The lower-case filter finds the name Renamed.
        out = run("stage=userexplorer event=users rest=GET start=0 limit=10 nameFilter=renamed");
        assertTrue(out, out.contains("{\"ID\":\"ux1\",\"name\":\"Renamed\",\"email\":\"r@example.org\""));
        // Two requests in one call: log out as admin, then log in with the updated password.
        out = run("stage=logoutstage", "stage=loginstage form=login _user=ux1 _pass=pw-2");
        assertTrue(out, out.contains("session: logged as ux1"));
    }

    @Test
    public void wrongInputIsReportedAndChangesNothing() {
        login();
        assertTrue(addUser("ux2", "pw-1", "pw-2").contains("json: \"Passwords do not match or not defined!\""));
        assertTrue(addUser("admin", "pw-1", "pw-1").contains("json: \"The user \\\"admin\\\" is taken or has no id\""));
        // With no filter at all, the users listing answers with JSON null rather than every user.
        assertTrue(run("stage=userexplorer event=users rest=GET start=0 limit=10").contains("json: null"));
        // Confirms that the rejected addUser left no ux2 behind.
        assertTrue(run("stage=userexplorer event=users rest=GET start=0 limit=10 idFilter=ux2").contains("\"total\":0"));
        String out = run("stage=userexplorer event=updateUser username=ux2 fullname=X");
        assertTrue(out, out.contains("json: \"User does not exist! Has someone else deleted her/him?\""));
        out = run("stage=userexplorer event=delGrupo userId=admin idToDelete=DocumentValidators");
        assertTrue(out, out.contains("json: \"The user \\\"admin\\\" is not in the group \\\"DocumentValidators\\\"\""));
    }

    @Test
    public void aRightGrantedToTheUserIsListedOpensTheStageAndIsRevoked() {
        login();
        addUser("ux3", "pw-3", "pw-3");
        assertTrue(run("stage=userexplorer event=addCredencial userId=ux3 id=STAGE:createuser").contains("json: \"\""));
        // No userId is sent. The listing shows the right just granted to ux3, so it follows the
        // user of the previous call.
        String out = run("stage=userexplorer event=credentials rest=GET");
        assertTrue(out, out.contains("{\"id\":\"STAGE:createuser\",\"applicationCalc\":\"DIF Administration\","
                + "\"entityCalc\":\"Service: User and Group Management Service [Create User]\",\"readonlyCalc\":\"false\"}"));
        // Offers the rights of the chosen application that the user does not hold yet, so the
        // granted createuser right is missing from the list.
        out = run("stage=userexplorer event=addCredentials selectedItem=dif:difadmin");
        assertTrue(out, out.contains("\"id\":\"STAGE:userexplorer\"") && !out.contains("\"id\":\"STAGE:createuser\""));
        // _user and _pass make this request run as ux3, who is not denied while holding the right.
        assertFalse(run("stage=createuser event=groups _user=ux3 _pass=pw-3").contains("access denied"));
        // Logs in again as the administrator, since the request before was made as ux3.
        login();
        run("stage=userexplorer event=credentials rest=DELETE id=STAGE:createuser");
        assertTrue(run("stage=userexplorer event=credentials rest=GET").contains("\"total\":0"));
        // After revocation, the same request as ux3 is denied.
        assertTrue(run("stage=createuser event=groups _user=ux3 _pass=pw-3").contains("access denied"));
    }

    @Test
    public void parametersSetOnTheUserAreShownAmongAllParameters() {
        login();
        addUser("ux4", "pw-4", "pw-4");
        // The REST PUT body is percent-encoded JSON that sets phone to 123 for ux4.
        run("stage=userexplorer event=parameters rest=PUT userId=ux4 body=%7B%22phone%22:%22123%22%7D");
        String out = run("stage=userexplorer event=parameters showAllParameters=true");
        assertTrue(out, out.contains("{\"name\":\"phone\",\"label\":\"phone\",\"group\":null,\"type\":null,\"value\":\"123\""));
        // With showAllParameters=false, the same listing returns an empty result.
        assertTrue(run("stage=userexplorer event=parameters showAllParameters=false").contains("json: {\"success\":true,\"result\":[]}"));
    }
}
