/*
 * Checks the mail action viewer. A mail queued through the mail send stage appears in the pool
 * grid as PENDING, and activating it by its id sends it and turns it EXECUTED. Anonymous access to
 * the viewer is refused. The second test clears the static status-label field by reflection, then
 * checks that the grid still labels statuses and that an unknown pool id gives no exception.
 */
package pt.bratevex.dif.presentation.entities.system.mail;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class MailActionViewerTest extends RunnerTestSupport {

    @Test
    public void aQueuedMailIsSentWhenActivatedAndShowsAsExecuted() {
        run("stage=mailsendstage form=emailForm ajax_mode=true to=ana@example.org subject=Hi body=Hello");
        assertTrue(run("stage=mailactionviewer").contains("access denied: login required"));
        login();
        String out = run("stage=mailactionviewer");
        assertTrue(out, out.contains("property: poolOptionsList = [MailPool=MailPool]"));
        out = run("stage=mailactionviewer event=ajaxGridPool");
        // Finds, within one JSON object, a PENDING row whose activation link repeats the row id
        // (captured as group 1) and whose label reads Pending.
        Matcher pending = Pattern.compile("\"id\":(\\d+),[^}]*\"status\":\"PENDING\"[^}]*activationId=\\1[^}]*Pending").matcher(out);
        assertTrue(out, pending.find());
        out = run("stage=mailactionviewer action=activate activationId=" + pending.group(1));
        assertTrue(out, out.contains("mail: to ana@example.org, subject Hi: Hello"));
        out = run("stage=mailactionviewer event=ajaxGridPool");
        assertTrue(out, out.contains("\"id\":" + pending.group(1) + ",\"reason\":null,\"executionEndTimeCalc\":\"")
                && out.contains("\"status\":\"EXECUTED\"") && out.contains("\"statusCalc\":\"Executed\""));
        // A second activation of the now executed id is only checked to leave the admin logged in.
        assertTrue(run("stage=mailactionviewer action=activate activationId=" + pending.group(1)).contains("session: logged as admin"));
    }

    @Test
    public void theGridShowsTheStatusFirstAndFallsBackForAnUnknownPool() throws Exception {
        // statusOptionsValues is static, so reflection with a null target reaches it. The grid is
        // then checked to still show the Pending label.
        Field statusOptions = MailActionViewer.class.getDeclaredField("statusOptionsValues");
        statusOptions.setAccessible(true);
        statusOptions.set(null, null); // as after a restart: no page has built the labels yet
        run("stage=mailsendstage form=emailForm ajax_mode=true to=ana@example.org subject=Hi body=Hello");
        login();
        String out = run("stage=mailactionviewer event=ajaxGridPool");
        assertTrue(out, out.contains("\"status\":\"PENDING\"") && out.contains(">Pending<"));
        out = run("stage=mailactionviewer event=ajaxGridPool poolId=NoSuchPool");
        assertTrue(out, out.contains("\"status\":\"PENDING\"") && !out.contains("exception:"));
    }
}
