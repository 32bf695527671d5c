/*
 * Checks the reserved workstation stage with workstation access restriction turned on. It adds
 * workstations by IP address, allows users on them, and logs in from chosen client addresses. A
 * restricted workstation must refuse users not allowed on it, while other addresses and
 * unrestricted workstations let them in. A duplicate address or a duplicate allowed user must be
 * reported.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workstations;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class ReservedWorkstationsManagementTest extends RunnerTestSupport {

    static {
        // Set in a static block, so the property is in place when the class loads, before any test
        // sends a request.
        System.setProperty("HTTPSecurityConfiguration.restrictAccessToReservedWorkstations", "true");
    }

    /**
     * The trailing space separates the stage from the parameters appended after it.
     */
    private static final String STAGE = "stage=reservedworkstationsmanagement ";

    /** Adds a workstation at the (documentation range) address and gives its id. */
    private String addWorkstation(String address, String restricted) {
        // The address goes both in the ipAddress parameter and in the percent-encoded JSON body,
        // with the name "Desk " plus the address.
        String out = run(STAGE + "event=ReservedWorkstations rest=POST ipAddress=" + address + " body=%7B%22name%22:%22Desk%20" + address
                + "%22,%22ipAddress%22:%22" + address + "%22,%22restrictedAccess%22:%22" + restricted + "%22%7D");
        // Takes the new id from the REST reply. For example, "result":{"id":42 gives "42". The
        // assertion fails when no id is found.
        Matcher id = Pattern.compile("\"result\":\\{\"id\":(\\d+)").matcher(out);
        assertTrue(out, id.find());
        return id.group(1);
    }

    private String logInAs(String user, String password, String address) {
        // Logs out first, then logs in with _clientaddress giving the address the login seems to
        // come from.
        return run("stage=logoutstage", "stage=loginstage form=login _user=" + user + " _pass=" + password + " _clientaddress=" + address);
    }

    @Test
    public void aUserNotAllowedOnARestrictedWorkstationIsRefusedThereOnly() {
        login();
        run("stage=userexplorer event=addUser username=ws1 fullname=Ws1 userpassword=pw-ws1 userpasswordcheck=pw-ws1");
        // restrictedAccess 1 makes the workstation restricted, and only admin is allowed on it.
        String id = addWorkstation("192.0.2.7", "1");
        String out = run(STAGE + "event=ReservedWorkstationsUsers rest=POST reservedWorkstationsId=" + id + " userId=admin");
        assertTrue(out, out.contains("json: {\"success\":true,\"message\":null,\"result\":{\"id\":"));
        assertTrue(run(STAGE + "event=ReservedWorkstationsUsers rest=GET").contains("\"total\":1,\"result\":[{\"id\":"));
        out = logInAs("ws1", "pw-ws1", "192.0.2.7");
        // ws1 is refused at the restricted address and stays logged out.
        assertTrue(out, out.contains("authentication error: Não é possível aceder com o utilizador \"ws1\"") && out.contains("session: not logged"));
        // From another address, ws1 logs in normally.
        assertTrue(logInAs("ws1", "pw-ws1", "192.0.2.8").contains("session: logged as ws1"));
        assertTrue(logInAs("admin", PASSWORD, "192.0.2.7").contains("session: logged as admin"));
    }

    @Test
    public void anUnrestrictedWorkstationLetsAnyoneInAndAddressesAndUsersAreNotRepeated() {
        login();
        run("stage=userexplorer event=addUser username=ws2 fullname=Ws2 userpassword=pw-ws2 userpasswordcheck=pw-ws2");
        String id = addWorkstation("192.0.2.9", "0");
        String out = run(STAGE + "event=ReservedWorkstations rest=GET");
        // restrictedAccess 0 is stored as "0", and the users column is a link that opens this
        // workstation's allowed users.
        assertTrue(out, out.contains("\"ipAddress\":\"192.0.2.9\",\"description\":null,\"restrictedAccess\":\"0\","
                + "\"allowedUsersCalc\":\"<a href=\\\"javascript:viewAllowedUsers(" + id + ")\\\" title=\\\"Users\\\">Users<\\/a>\""));
        // A second workstation with the same address is refused.
        out = run(STAGE + "event=ReservedWorkstations rest=POST ipAddress=192.0.2.9 body=%7B%22ipAddress%22:%22192.0.2.9%22%7D");
        assertTrue(out, out.contains("{\"success\":false,\"message\":\"Another workstation already has this IP address.\""));
        run(STAGE + "event=ReservedWorkstationsUsers rest=POST reservedWorkstationsId=" + id + " userId=admin");
        // No reservedWorkstationsId is sent, yet the request is refused as a repeat of admin. This
        // shows it applies to the workstation chosen by the previous call.
        out = run(STAGE + "event=ReservedWorkstationsUsers rest=POST userId=admin");
        assertTrue(out, out.contains("{\"success\":false,\"message\":\"This user is already allowed on this workstation.\""));
        // The workstation is unrestricted, so ws2 gets in although it is not on its list.
        assertTrue(logInAs("ws2", "pw-ws2", "192.0.2.9").contains("session: logged as ws2"));
    }
}
