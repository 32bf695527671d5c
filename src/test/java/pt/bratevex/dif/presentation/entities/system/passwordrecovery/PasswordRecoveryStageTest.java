/*
 * Tests the password recovery stage through the runner. A request by email prints a mail with a
 * new password and a one-use confirmation link, and unknown data gives an error with no mail. An
 * email shared by several accounts first lists them, and the chosen one gets the mail. The mail's
 * fields are read from the runner's output with one pattern.
 */
package pt.bratevex.dif.presentation.entities.system.passwordrecovery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class PasswordRecoveryStageTest extends RunnerTestSupport {

    /**
     * Groups 1 to 4 take the recipient, the username, the mailed password and the confirmation id
     * from the printed mail line.
     */
    private static final Pattern MAIL = Pattern.compile("mail: to (\\S+), subject Password recovery: .*Username: (\\w+).*Password: (\\w+).*confirmationid=(\\S+)\" ");

    /**
     * Sets the email as admin and logs out, so the recovery request that follows runs without a
     * session.
     */
    private void setAdminEmail(String email) {
        login();
        run("stage=changeuserdatastage form=changeData name=Admin nick=admin email=" + email);
        run("stage=logoutstage");
    }

    @Test
    public void theMailedLinkSetsTheMailedPasswordOnce() {
        setAdminEmail("root@example.org");
        String out = run("stage=passwordrecoverystage form=recoveryPassword email=root@example.org");
        assertTrue(out, out.contains("view: internal/passwordrecovery/passwordrecoveryemailsentstage.jsp"));
        Matcher mail = MAIL.matcher(out);
        assertTrue(out, mail.find());
        // The mail alone changes nothing: the old password still logs in until the link is opened.
        assertTrue(login().contains("session: logged as admin"));
        run("stage=logoutstage");
        out = run("stage=passwordrecoverystage confirmationid=" + mail.group(4));
        assertTrue(out, out.contains("view: internal/passwordrecovery/passwordrecoveryemailchangedstage.jsp"));
        // Once the link is opened, the old password fails and the mailed one logs in.
        assertTrue(login().contains("authentication error"));
        assertTrue(run("stage=loginstage form=login _user=admin _pass=" + mail.group(3)).contains("session: logged as admin"));
        run("stage=changepasswordstage form=changePassword currentPassword=" + mail.group(3) + " newPassword=" + PASSWORD
                + " confirmNewPassword=" + PASSWORD);
        run("stage=logoutstage");
        // The same link a second time only gives the expired-or-used warning, so a link works
        // once.
        out = run("stage=passwordrecoverystage confirmationid=" + mail.group(4));
        assertTrue(out, out.contains("message: warn: Password recovery - This password recovery link has expired or was used already."));
    }

    @Test
    public void anUnknownEmailOrAnEmailNotTheUsersGivesTheMessage() {
        String out = run("stage=passwordrecoverystage form=recoveryPassword email=nobody@example.org");
        assertTrue(out, out.contains("property: errorMessage = No account was found for the data given."));
        // An existing username with an email that is not its own gets the same message as an
        // unknown email, and no mail goes out.
        out = run("stage=passwordrecoverystage form=recoveryPassword userName=admin email=nobody@example.org");
        assertTrue(out, out.contains("property: errorMessage = No account was found for the data given."));
        assertFalse(out, out.contains("mail:"));
    }

    @Test
    public void theAccountsOfAnEmailAreListedAndTheChosenOneIsMailed() {
        setAdminEmail("shared@example.org");
        String out = run("stage=registrationinputstage form=registration parentStage=difhomestage name=Eva%20Lima username=eva"
                + " email=shared@example.org emailConfirm=shared@example.org password=eva-Pass1 passwordConfirmation=eva-Pass1 disclaimerAccepted=true");
        Matcher confirmation = Pattern.compile("confirmationid=(\\d+)").matcher(out);
        assertTrue(out, confirmation.find());
        run("stage=registrationconfirmationstage confirmationid=" + confirmation.group(1));
        out = run("stage=passwordrecoverystage form=recoveryPassword email=shared@example.org");
        // With two accounts on one email no mail goes out; the stage only flags that there are
        // several.
        assertTrue(out, out.contains("property: hasMoreThatOneuserAccountForEmail = true") && !out.contains("mail:"));
        // This event carries no email, so it lists the accounts of the email sent in the previous
        // request of the same session.
        out = run("stage=passwordrecoverystage event=userUserAccountsForEmail");
        assertTrue(out, out.contains("\"total\":2,") && out.contains("\"ID\":\"eva\",\"name\":\"Eva Lima\""));
        assertTrue(out, out.contains("page?stage=PasswordRecoveryStage&userName=eva&processUserAccount=true"));
        Matcher mail = MAIL.matcher(run("stage=passwordrecoverystage userName=eva processUserAccount=true"));
        assertTrue(mail.find());
        assertTrue(mail.group(1).equals("shared@example.org") && mail.group(2).equals("eva"));
    }
}
