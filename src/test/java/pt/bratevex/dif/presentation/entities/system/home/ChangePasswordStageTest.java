/*
 * Exercises the change-password stage as a logged-in user. A valid change redirects to the success
 * stage, after which the old password fails at login and the new one works. A wrong current
 * password, a mismatched confirmation, empty values and a policy breach are each refused with a
 * message. The static block sets the password policy before any test runs.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class ChangePasswordStageTest extends RunnerTestSupport {

    static {
        // The policy needs at least one digit and eight or more characters, so second-Pass2 passes
        // and nodigitshere is refused.
        System.setProperty("RegistrationConfiguration.passwordPattern", "(?=.*[0-9]).{8,}");
    }

    private String change(String current, String next, String confirm) {
        return run("stage=changepasswordstage form=changePassword currentPassword=" + current + " newPassword=" + next
                + " confirmNewPassword=" + confirm);
    }

    @Test
    public void theNewPasswordWorksAtTheNextLogin() {
        login();
        String out = change(PASSWORD, "second-Pass2", "second-Pass2");
        assertTrue(out, out.contains("redirect: changepasswordsuccessstage {stagetoredirectid=difhomestage}"));
        out = run("stage=changepasswordsuccessstage stagetoredirectid=difhomestage");
        assertTrue(out, out.contains("property: originalStage = difhomestage"));
        // After logout, login() with the original password must fail, which proves the change was
        // stored.
        run("stage=logoutstage");
        assertTrue(login().contains("authentication error: Invalid user or password"));
        out = run("stage=loginstage form=login _user=admin _pass=second-Pass2");
        assertTrue(out, out.contains("session: logged as admin"));
        // Puts PASSWORD back, since login() fails while the new password is in place.
        change("second-Pass2", PASSWORD, PASSWORD);
    }

    @Test
    public void wrongCurrentPasswordOrDifferentNewPasswordsAreRefused() {
        login();
        String out = change("wrong", "second-Pass2", "second-Pass2");
        assertTrue(out, out.contains("The current password is not correct."));
        out = change(PASSWORD, "second-Pass2", "other-Pass3");
        assertTrue(out, out.contains("do not match"));
        assertFalse(out, out.contains("redirect:"));
        out = change(PASSWORD, "", "");
        assertTrue(out, out.contains("parameter error: newpassword: required"));
    }

    @Test
    public void thePasswordPolicyIsApplied() {
        login();
        String out = change(PASSWORD, "nodigitshere", "nodigitshere");
        assertTrue(out, out.contains("does not follow the password policy"));
    }

    @Test
    public void withoutALoggedUserNothingIsChanged() {
        assertTrue(change("a", "b", "b").contains("There is no user in session."));
    }
}
