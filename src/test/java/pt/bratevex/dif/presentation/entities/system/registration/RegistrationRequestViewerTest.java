/*
 * Tests the registration request viewer. Without login it is denied. As admin, its grid event
 * lists requests with their status and filters them by status, and a pending request can be
 * activated so that its account logs in.
 */
package pt.bratevex.dif.presentation.entities.system.registration;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class RegistrationRequestViewerTest extends RunnerTestSupport {

    /**
     * Registers an account whose name, email and password derive from the username, and gives the
     * confirmation id taken from the printed mail.
     */
    private String register(String username) {
        String out = run("stage=registrationinputstage form=registration parentStage=difhomestage name=Test%20" + username + " username="
                + username + " email=" + username + "@example.org emailConfirm=" + username + "@example.org password=" + username
                + "-Pass1 passwordConfirmation=" + username + "-Pass1 disclaimerAccepted=true");
        Matcher id = Pattern.compile("confirmationid=(\\d+)").matcher(out);
        assertTrue(out, id.find());
        return id.group(1);
    }

    @Test
    public void theRequestsShowWithTheirStateAndAPendingOneCanBeActivated() {
        // One request is confirmed and one left pending, so the grid holds both states.
        run("stage=registrationconfirmationstage confirmationid=" + register("lia"));
        String pending = register("teo");
        assertTrue(run("stage=registrationrequestviewer").contains("access denied: login required"));
        login();
        run("stage=registrationrequestviewer");
        String out = run("stage=registrationrequestviewer event=ajaxGridPoolRegistration");
        assertTrue(out, out.contains("\"status\":\"EXECUTED\",\"expirationTimeCalc\"") && out.contains("\"username\":\"lia\""));
        // The pending row holds an HTML link with its activationId; the quotes are escaped because
        // the link sits inside a JSON string.
        assertTrue(out, out.contains("activationId=" + pending + "\\\" title=\\\"Pending\\\">Pending"));
        out = run("stage=registrationrequestviewer event=ajaxGridPoolRegistration statusFilter=pending");
        assertTrue(out, out.contains("\"total\":1,") && out.contains("\"username\":\"teo\""));
        run("stage=registrationrequestviewer action=activate activationId=" + pending);
        out = run("stage=registrationrequestviewer event=ajaxGridPoolRegistration statusFilter=pending");
        // After activation the pending filter finds no request, and the account logs in with its
        // password.
        assertTrue(out, out.contains("\"total\":0,"));
        run("stage=logoutstage");
        assertTrue(run("stage=loginstage form=login _user=teo _pass=teo-Pass1").contains("session: logged as teo"));
    }
}
