/*
 * Checks the mails explorer. Mails are queued through the mail send stage first, and then the
 * stage lists its pools. It also lists a pool's mails under address, subject and status filters,
 * and returns the ids of the jobs behind a pool. A missing or unregistered pool gives an empty
 * result instead of an error.
 */
package pt.bratevex.dif.presentation.entities.system.admin.mails;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class MailsExplorerTest extends RunnerTestSupport {

    @Test
    public void theMailsOfAPoolAreListedAndFiltered() {
        // The mails are queued before the login.
        run("stage=mailsendstage form=emailForm ajax_mode=true to=ana@example.org subject=Budget body=B");
        run("stage=mailsendstage form=emailForm ajax_mode=true to=rui@example.org bcc=eva@example.org subject=Holidays body=H");
        login();
        String out = run("stage=mailsexplorer");
        assertTrue(out, out.contains("property: pools = [MailPool=Mail pool]"));
        out = run("stage=mailsexplorer event=mails mailPoolID=MailPool");
        // The (?s) flag lets "." match across line breaks. The pattern requires Holidays, which
        // was sent second, to come before Budget.
        assertTrue(out, out.matches("(?s).*\"subject\":\"Holidays\".*\"subject\":\"Budget\".*"));
        // The to address and the BCC address are joined with an HTML break and a bold label. JSON
        // writes the slash in the closing tag as \/.
        assertTrue(out, out.contains("\"addressToAll\":\"rui@example.org<br/><b>BCC<\\/b>: eva@example.org\""));
        // A partial address matches the BCC recipient as well, so only the Holidays mail
        // qualifies.
        out = run("stage=mailsexplorer event=mails mailPoolID=MailPool mail=eva@");
        assertTrue(out, out.contains("\"total\":1,") && out.contains("Holidays"));
        // A subject prefix matches, and the queued mail is still PENDING.
        out = run("stage=mailsexplorer event=mails mailPoolID=MailPool subject=Budg statusFilter=PENDING");
        assertTrue(out, out.contains("\"total\":1,") && out.contains("Budget"));
        // No mail has been sent yet, so the EXECUTED filter finds none.
        assertTrue(run("stage=mailsexplorer event=mails mailPoolID=MailPool statusFilter=EXECUTED").contains("\"total\":0,"));
        assertTrue(run("stage=mailsexplorer event=mails").contains("json: null"));
    }

    @Test
    public void thePoolsJobsAreGivenAndGrantedToTheSession() {
        run("stage=mailsendstage form=emailForm ajax_mode=true to=ana@example.org subject=Any body=A");
        login();
        String out = run("stage=mailsexplorer event=getJobIDs mailPoolID=MailPool");
        // The pattern captures the two job ids returned for the pool. They must be different jobs.
        Matcher ids = Pattern.compile("json: \\{\"expirationJobID\":(\\d+),\"executorJobID\":(\\d+)\\}").matcher(out);
        assertTrue(out, ids.find());
        assertFalse(ids.group(1).equals(ids.group(2)));
        // Without a pool, the answer is an empty JSON object.
        assertTrue(run("stage=mailsexplorer event=getJobIDs").contains("json: {}"));
    }

    @Test
    public void aPoolThatIsNotRegisteredGivesAnEmptyGrid() {
        login();
        // An unknown pool must not raise an exception.
        String out = run("stage=mailsexplorer event=mails mailPoolID=RemovedPool");
        assertFalse(out, out.contains("exception:"));
        assertTrue(out, out.contains("\"total\":0,"));
    }
}
