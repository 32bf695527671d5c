/*
 * Tests registration through the runner. A valid form prints a confirmation mail, and the account
 * logs in only after its link is opened. Bad or clashing data gets a field error and no mail.
 * Unknown stage ids or confirmation ids end on the usual views without an exception.
 */
package pt.bratevex.dif.presentation.entities.system.registration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.utils.RegistrationConfiguration;

public class RegistrationInputStageTest extends RunnerTestSupport {

    /**
     * Fills every field of the registration form with the disclaimer accepted and the password
     * repeated as its confirmation; a space in a name is written %20 because spaces separate the
     * parameters of a request line.
     */
    private String register(String name, String username, String email, String emailConfirm, String password) {
        return run("stage=registrationinputstage form=registration parentStage=difhomestage name=" + name + " username=" + username
                + " email=" + email + " emailConfirm=" + emailConfirm + " password=" + password + " passwordConfirmation=" + password
                + " disclaimerAccepted=true");
    }

    @Test
    public void aConfirmedRegistrationLetsTheNewUserLogIn() {
        String out = run("stage=registrationdisclaimer disclaimerNotAccepted=false");
        assertTrue(out, out.contains("result: notAccepted = false"));
        out = register("Bea%20Lopes", "bea", "bea@example.org", "bea@example.org", "bea-Pass1");
        assertTrue(out, out.contains("view: internal/registration/registrationemailsentstage.jsp"));
        // Takes the digits of the confirmation id from the link in the mail printed for the new
        // account.
        Matcher link = Pattern.compile("mail: to bea@example.org, subject Registration confirmation: .*\"http://localhost:8080/dif/page\\?stage=RegistrationConfirmationStage&confirmationid=(\\d+)").matcher(out);
        assertTrue(out, link.find());
        // Before confirmation the new account cannot log in.
        assertTrue(run("stage=loginstage form=login _user=bea _pass=bea-Pass1").contains("authentication error"));
        out = run("stage=registrationconfirmationstage confirmationid=" + link.group(1));
        // The parentStage given at registration comes back as the stage to go to after the login.
        assertTrue(out, out.contains("parameter: redirectStageId = difhomestage"));
        // Logging in from the confirmation stage both opens the session and redirects to that
        // stage.
        out = run("stage=registrationconfirmationstage form=registrationlogin _user=bea _pass=bea-Pass1 redirectStageId=difhomestage");
        assertTrue(out, out.contains("redirect: difhomestage"));
        assertTrue(out, out.contains("session: logged as bea"));
    }

    @Test
    public void aMissingFieldATakenOrPendingNameOrDifferentEmailsAreRefused() {
        // The email is left empty while its confirmation is filled, so the required-field rule is
        // what refuses it.
        String out = register("Rui%20Reis", "rui", "", "rui@example.org", "rui-Pass1");
        assertTrue(out, out.contains("parameter error: email: required"));
        out = register("Ada%20Admin", "admin", "ada@example.org", "ada@example.org", "ada-Pass1");
        assertTrue(out, out.contains("parameter error: username: This user name is already taken."));
        // Both emails are well formed but differ; the refusal must come before any mail is sent.
        out = register("Rui%20Reis", "rui", "rui@example.org", "other@example.org", "rui-Pass1");
        assertTrue(out, out.contains("parameter error: emailConfirm: The e-mail addresses do not match."));
        assertFalse(out, out.contains("mail:"));
        assertTrue(register("Rui%20Reis", "rui", "rui@example.org", "rui@example.org", "rui-Pass1").contains("mail: to rui@example.org"));
        // The same username in upper case is refused while the first request waits, so the pending
        // check does not go by the case of the name.
        out = register("Rui%20Reis", "RUI", "rui@example.org", "rui@example.org", "rui-Pass1");
        assertTrue(out, out.contains("parameter error: username: A registration of this user is already waiting for its confirmation."));
    }

    @Test
    public void anUnknownParentOrFollowupStageStillEndsOnTheMailSentPage() {
        // Neither an unknown parentStage nor, next, an unknown followupStage prints an exception,
        // and both end on the mail-sent view.
        String out = run("stage=registrationinputstage form=registration parentStage=nosuchstage name=Ivo%20Paz username=ivo"
                + " email=ivo@example.org emailConfirm=ivo@example.org password=ivo-Pass1 passwordConfirmation=ivo-Pass1 disclaimerAccepted=true");
        assertFalse(out, out.contains("exception:"));
        assertTrue(out, out.contains("view: internal/registration/registrationemailsentstage.jsp"));
        out = run("stage=registrationinputstage form=registration parentStage=difhomestage followupStage=nosuchstage name=Eva%20Luz username=eva"
                + " email=eva@example.org emailConfirm=eva@example.org password=eva-Pass1 passwordConfirmation=eva-Pass1 disclaimerAccepted=true");
        assertFalse(out, out.contains("exception:"));
        assertTrue(out, out.contains("view: internal/registration/registrationemailsentstage.jsp"));
    }

    @Test
    public void aConfirmationWhoseFollowupStageIsUnknownShowsNoError() {
        String out = run("stage=registrationinputstage form=registration parentStage=difhomestage followupStage=nosuchstage name=Ana%20Sol username=anasol"
                + " email=anasol@example.org emailConfirm=anasol@example.org password=ana-Pass1 passwordConfirmation=ana-Pass1 disclaimerAccepted=true");
        Matcher link = Pattern.compile("confirmationid=(\\d+)").matcher(out);
        assertTrue(out, link.find());
        // The confirmation of a request whose followupStage is unknown still shows its view, with
        // no error markup in the output.
        out = run("stage=registrationconfirmationstage confirmationid=" + link.group(1));
        assertTrue(out, out.contains("view: internal/registration/registrationconfirmationstage.jsp"));
        assertFalse(out, out.contains("<error:"));
    }

    @Test
    public void aTypedPasswordHoldingTheGeneratedUsernameBreaksThePolicy() throws Exception {
        // Turns on generated usernames, sets a pattern that any password of six or more characters
        // meets, and limits shared consecutive characters with the username to four, so the
        // pattern cannot be what refuses the password. The finally block resets the three settings
        // even when an assertion fails.
        RegistrationConfiguration configuration = RegistrationConfiguration.getInstance();
        configuration.setAutoGenerateUserName(true);
        configuration.setPasswordPattern(".{6,}");
        configuration.setMinimalNumberConsecutiveCharatersFromUsername(4);
        try {
            // No username is given, so it is generated from the name; the password is expected to
            // share four or more consecutive characters with it.
            String out = run("stage=registrationinputstage form=registration parentStage=difhomestage name=Jose%20da%20Silva"
                    + " email=js@example.org emailConfirm=js@example.org password=jsilva-Pass1 passwordConfirmation=jsilva-Pass1 disclaimerAccepted=true");
            assertTrue(out, out.contains("parameter error: password: The password does not meet the password policy."));
            assertFalse(out, out.contains("mail:"));
        } finally {
            configuration.setAutoGenerateUserName(false);
            configuration.setPasswordPattern(null);
            configuration.setMinimalNumberConsecutiveCharatersFromUsername(0);
        }
    }

    @Test
    public void aConfirmationWithoutAKnownRequestShowsTheErrorView() {
        // Without a confirmationid the error view asks for the link of the mail; an id that no
        // request of this test was given reports that no request was found.
        String out = run("stage=registrationconfirmationstage");
        assertTrue(out, out.contains("view: internal/registration/registrationconfirmationerror.jsp"));
        assertTrue(out, out.contains("This page must be opened from the link of the registration mail."));
        out = run("stage=registrationconfirmationstage confirmationid=9999");
        assertTrue(out, out.contains("No registration request was found for this link."));
    }
}
