/*
 * Tests the services of the access control explorer for the createuser stage. A group is granted
 * and revoked on the stage through POST and DELETE, and the group's members are checked for access
 * after each change.
 */
package pt.bratevex.dif.presentation.entities.system.admin.acl;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class AccessControlExplorerServicesTest extends RunnerTestSupport {

    /**
     * Both rest and body are passed with their leading spaces so they join the request as separate
     * parameters.
     */
    private String acls(String rest, String body) {
        return run("stage=accesscontrolexplorerservices event=entityACLs selectedEntityID=STAGE:createuser" + rest + body);
    }

    @Test
    public void aGroupGrantedOnAStageIsListedAmongItsRightsAndLetsItsUsersIn() {
        login();
        String out = run("stage=accesscontrolexplorerservices");
        assertTrue(out, out.contains("{id=STAGE:createuser, title=Create User&nbsp;<span class=\"gray font80\">(createuser)</span>"));
        // User as1 joins only workflowVirtualUsers, so it can open the stage only through that
        // group's grant.
        run("stage=createuser form=newUserForm ajax_mode=true userID=as1 userName=As1 userEmail=as1@example.org"
                + " userPassword=pw-as1 userPasswordCheck=pw-as1 usergroups=workflowVirtualUsers");
        // The body is the percent-encoded JSON naming group:workflowVirtualUsers.
        out = acls(" rest=POST", " body=%7B%22id%22:%22group:workflowVirtualUsers%22%7D");
        assertTrue(out, out.contains("json: {\"success\":true") && out.contains("\"id\":\"group:workflowVirtualUsers\""));
        out = acls("", "");
        // The Administrators right is listed as inherited from the application, next to the newly
        // granted group.
        assertTrue(out, out.contains("Group: Administrators | inherited from") && out.contains("APPLICATION: DIF Administration"));
        assertTrue(out, out.contains("Group: Workflow Virtual Users (workflowVirtualUsers)"));
        assertTrue(run("stage=createuser event=groups _user=as1 _pass=pw-as1").contains("\"id\":\"DocumentValidators\""));
        // Logs in again as admin before revoking, since the previous request ran as as1.
        login();
        assertTrue(acls(" rest=DELETE", " body=%7B%22id%22:%22group:workflowVirtualUsers%22%7D").contains("json: {\"success\":true"));
        // After the revoke, as1 is refused.
        assertTrue(run("stage=createuser event=groups _user=as1 _pass=pw-as1").contains("access denied"));
    }

    @Test
    public void aChangeWithoutItsReadonlyFlagFails() {
        login();
        // A PUT that names only the group, without the readonly flag, is answered with success
        // false.
        String out = acls(" rest=PUT", " body=%7B%22id%22:%22group:Administrators%22%7D");
        assertTrue(out, out.contains("json: {\"success\":false"));
    }
}
