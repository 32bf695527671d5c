/*
 * Checks the group explorer stage through printed output. It covers adding, renaming and deleting
 * groups, adding and removing members, granting rights to a user and revoking them, and the group
 * and user caches. Each test logs in first. Groups are listed through the REST event, and the
 * output is checked with contains.
 */
package pt.bratevex.dif.presentation.entities.system.admin.usergroups;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class GroupExplorerTest extends RunnerTestSupport {

    /**
     * A percent-encoded filter list with field scope and value all. Without it, the listing shows
     * only groups that hold rights, as the second test shows.
     */
    private static final String ALL = " filters=%5B%7B%22field%22:%22scope%22,%22value%22:%22all%22%7D%5D";

    /**
     * The filters text is appended directly, so it must be empty or start with a space, as ALL
     * does.
     */
    private String groups(String filters) {
        return run("stage=groupexplorer event=groups rest=GET" + filters);
    }

    @Test
    public void aGroupAddedIsListedRenamedAndGainsAndLosesMembers() {
        login();
        assertTrue(run("stage=groupexplorer event=addGroup groupid=gx1 fullname=Group%20X parentgroup=DocumentValidators").contains("json: \"success\""));
        String out = groups(ALL);
        assertTrue(out, out.contains("{\"id\":\"gx1\",\"name\":\"Group X\",\"description\":null,\"parentGroupId\":\"DocumentValidators\",\"grupoPaiCalc\":\"DocumentValidators\"}"));
        // Only the name is sent, and the listing that follows shows parentGroupId as an empty
        // string. An update that leaves out parentgroup therefore does not keep the parent.
        assertTrue(run("stage=groupexplorer event=updateGroup groupid=gx1 name=Renamed").contains("json: \"success\""));
        assertTrue(groups(ALL).contains("{\"id\":\"gx1\",\"name\":\"Renamed\",\"description\":null,\"parentGroupId\":\"\""));
        // Membership changes answer with an empty JSON string on success and with a message on
        // failure, as the last test shows.
        assertTrue(run("stage=groupexplorer event=addUser groupId=gx1 idToAdd=admin").contains("json: \"\""));
        out = run("stage=groupexplorer event=selectedUsers groupId=gx1");
        assertTrue(out, out.contains("\"total\":1,\"result\":[{\"ID\":\"admin\",\"name\":\"DIF Administrator\"}]"));
        // Members are left out of the available users, so admin is no longer offered once added.
        assertFalse(run("stage=groupexplorer event=availableUsers groupId=gx1").contains("\"id\":\"admin\""));
        assertTrue(run("stage=groupexplorer event=delUser groupId=gx1 idToDelete=admin").contains("json: \"\""));
        assertTrue(run("stage=groupexplorer event=selectedUsers groupId=gx1 start=0 limit=10").contains("\"total\":0"));
    }

    @Test
    public void onlyGroupsHoldingRightsAreListedByDefaultAndADeletedGroupIsGone() {
        login();
        run("stage=groupexplorer event=addGroup groupid=gx2 fullname=Group%202");
        assertFalse(groups("").contains("\"id\":\"gx2\""));
        // Granting a stage right through the access control explorer is what makes gx2 appear in
        // the default, unfiltered listing.
        run("stage=accesscontrolexplorer event=addCredencial groupID=gx2 id=STAGE:groupexplorer");
        assertTrue(groups("").contains("\"id\":\"gx2\""));
        // A REST DELETE on the same event removes the group by id. Even the all-scope listing no
        // longer has it.
        run("stage=groupexplorer event=groups rest=DELETE id=gx2");
        assertFalse(groups(ALL).contains("\"id\":\"gx2\""));
        assertTrue(run("stage=groupexplorer event=refreshGroupCache").contains("\"ended\":true"));
    }

    @Test
    public void aRightGrantedToAUserIsRevoked() {
        login();
        run("stage=groupexplorer event=addCredencial userId=ddmuser id=STAGE:createuser");
        assertTrue(run("stage=groupexplorer event=credentials userId=ddmuser").contains("\"id\":\"STAGE:createuser\""));
        run("stage=groupexplorer event=credentials userId=ddmuser rest=DELETE id=STAGE:createuser");
        assertFalse(run("stage=groupexplorer event=credentials userId=ddmuser").contains("\"id\":\"STAGE:createuser\""));
    }

    @Test
    public void aUserAddedElsewhereIsOfferedOnceTheUserCacheIsRefreshed() {
        login();
        // This listing runs before gu1 exists. The next listing, made after gu1 is added, still
        // does not offer gu1 until refreshUserCache has run.
        run("stage=groupexplorer event=availableUsers groupId=Administrators");
        run("stage=userexplorer event=addUser username=gu1 fullname=Gu1 userpassword=pw-1 userpasswordcheck=pw-1");
        assertTrue(run("stage=groupexplorer event=availableUsers availableUserNamefilter=gu1").contains("\"total\":0"));
        run("stage=userexplorer event=refreshUserCache");
        assertTrue(run("stage=groupexplorer event=availableUsers availableUserNamefilter=gu1").contains("\"total\":1"));
    }

    @Test
    public void wrongChangesAreReported() {
        login();
        String out = run("stage=groupexplorer event=addGroup groupid=Administrators fullname=Again");
        // A duplicate group id is raised as an IdentityManagerException. A missing group or a
        // non-member is instead answered with a JSON message whose quotes are escaped.
        assertTrue(out, out.contains("exception: pt.bratevex.dif.exception.security.IdentityManagerException: The group \"Administrators\" is taken or has no id"));
        out = run("stage=groupexplorer event=updateGroup groupid=nogroup name=X");
        assertTrue(out, out.contains("json: \"Group does not exist! Has someone else deleted her/him?\""));
        out = run("stage=groupexplorer event=delUser groupId=DocumentValidators idToDelete=admin");
        assertTrue(out, out.contains("json: \"The user \\\"admin\\\" is not in the group \\\"DocumentValidators\\\"\""));
    }
}
