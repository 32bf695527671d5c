/*
 * Drives the complaints stages through request strings as an administrator and as a second user,
 * checking how state and assignment change on each action and who may see a complaint. makeStates
 * logs in before every test and, once per class load, also creates the four states and the second
 * user. complain registers a complaint and returns its id, and act sends a PUT with an action
 * letter to the stage it is given. Each test then reads the JSON echoed back by run.
 */
package pt.bratevex.dif.presentation.entities.system.complaints;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.IdentityManagerStaticImpl;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.entities.system.admin.RepositoryRows;

public class ComplaintsListTest extends RunnerTestSupport {

    static {
        // Runs once when the class loads, before any test. LicenseViolationErrorStageTest leaves
        // this call out and sees complaintslist refused for want of a licence.
        beginBehindTheLicence();
    }

    /**
     * Static so that it outlives the new instance JUnit makes for each test. Without it, each test
     * would post the four states again and add the second user again.
     */
    private static boolean statesMade;

    @Before
    public void makeStates() {
        login();
        if (!statesMade) {
            statesMade = true;
            // The space in "In progress" is percent-encoded here, and later assertions match it
            // decoded.
            for (String state : new String[] {"Pending", "In%20progress", "Finished", "Canceled"}) {
                run("stage=complaintsbo event=states rest=POST body={\"description\":\"" + state + "\"}");
            }
            ((IdentityManagerStaticImpl) DIFIoCRegistry.get(IIdentityManager.class)).addUser(new DIFUserImpl("bob", "Bob", "bob", null), PASSWORD);
        }
    }

    private String complain(String title) {
        String out = run("stage=complaintslist event=complaints rest=POST body={\"title\":\"" + title + "\"}");
        // A new complaint must name the logged-in admin as both creator and reporter and must
        // start Pending.
        assertTrue(out, out.contains("\"creatorUserId\":\"admin\",\"reporterUserId\":\"admin\"") && out.contains("\"complaintState.description\":\"Pending\""));
        // Takes the first "id" number in the response, so it relies on the complaint's own id
        // being printed before any other.
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(out);
        assertTrue(out, id.find());
        return id.group(1);
    }

    private String act(String stage, String id, String action) {
        return run("stage=" + stage + " event=complaints rest=PUT body={\"id\":\"" + id + "\",\"action\":\"" + action + "\"}");
    }

    @Test
    public void onlyTheBackOfficeTakesAComplaintAndOnlyWhileItIsOpen() {
        String id = complain("Broken");
        // Action T sent to the reporter's list stage leaves the complaint unassigned.
        assertTrue(act("complaintslist", id, "T").contains("\"assignmentUserId\":null,"));
        String out = act("complaintslist", id, "C");
        // Action C moves the complaint to Canceled and sets a close date. A T from the back office
        // afterwards changes neither the state nor the assignment.
        assertTrue(out, out.contains("\"complaintState.description\":\"Canceled\"") && !out.contains("\"closeDate\":null"));
        out = act("complaintsbo", id, "T");
        assertTrue(out, out.contains("\"complaintState.description\":\"Canceled\"") && out.contains("\"assignmentUserId\":null,"));
    }

    @Test
    public void aComplaintInProgressIsTakenByAnotherBackOfficeUser() throws Exception {
        String id = complain("Leak");
        assertTrue(act("complaintsbo", id, "T").contains("\"assignmentUserId\":\"admin\","));
        // Assigns the complaint to the second user directly in the table, without going through a
        // stage.
        RepositoryRows.insert("update DIF.COMPLAINT set ASSIGNMENT_USER_ID = ? where ID = ?", "bob", Long.valueOf(id));
        String out = act("complaintsbo", id, "T");
        // A second T from admin takes the complaint back, and the state stays In progress.
        assertTrue(out, out.contains("\"assignmentUserId\":\"admin\",") && out.contains("\"complaintState.description\":\"In progress\""));
    }

    @Test
    public void aComplaintIsHiddenFromOtherUsers() {
        String id = complain("Noise");
        run("stage=logoutstage");
        String out = run("stage=complaintslist event=complaints rest=GET");
        // Without a session the list redirects home with a login message.
        assertTrue(out, out.contains("redirect: difhomestage") && out.contains("You must log in"));
        run("stage=loginstage form=login _user=bob _pass=" + PASSWORD);
        // The second user's list is empty, and the viewer refuses that user the admin's complaint
        // by id.
        assertTrue(run("stage=complaintslist event=complaints rest=GET").contains("\"total\":0"));
        out = run("stage=complaintviewer id=" + id);
        assertTrue(out, out.contains("redirect: difhomestage") && out.contains("You have no access to this complaint."));
    }
}
