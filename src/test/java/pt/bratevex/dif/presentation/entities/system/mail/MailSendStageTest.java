/*
 * Checks the mail send stage in AJAX mode. A valid form answers success, and the mail shows as
 * PENDING in the MailPool list of the mail explorer with its addresses, subject and body. A
 * missing to address and a malformed cc each give a parameter error and a false success, and the
 * bad address is not queued.
 */
package pt.bratevex.dif.presentation.entities.system.mail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class MailSendStageTest extends RunnerTestSupport {

    @Test
    public void aSentMailIsQueuedInTheMailPool() {
        String out = run("stage=mailsendstage form=emailForm ajax_mode=true to=ana@example.org cc=rui@example.org subject=Minutes body=See%20attached");
        assertTrue(out, out.contains("json: {\"success\":true}"));
        login();
        out = run("stage=mailsexplorer event=mails mailPoolID=MailPool");
        assertTrue(out, out.contains("\"addressCC\":\"rui@example.org\"") && out.contains("\"addressTo\":\"ana@example.org\",\"body\":\"See attached\",\"subject\":\"Minutes\""));
        assertTrue(out, out.contains("\"status\":\"PENDING\""));
    }

    @Test
    public void aMissingOrBadAddressIsRefused() {
        // The to parameter is left out entirely, and cc holds text that is not an e-mail address.
        String out = run("stage=mailsendstage form=emailForm ajax_mode=true cc=bad-address subject=Minutes body=Text");
        assertTrue(out, out.contains("parameter error: to: required") && out.contains("parameter error: cc: invalid e-mail address \"bad-address\""));
        assertTrue(out, out.contains("json: {\"success\":false}"));
        login();
        assertFalse(run("stage=mailsexplorer event=mails mailPoolID=MailPool").contains("bad-address"));
    }
}
