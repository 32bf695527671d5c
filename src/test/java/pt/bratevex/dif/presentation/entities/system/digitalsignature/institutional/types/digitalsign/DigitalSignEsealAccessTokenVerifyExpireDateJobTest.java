/*
 * Starts a full DIFRunner with the general signature settings given as system properties. It
 * checks that the startup output lists the e-seal token expiry job and that running the job once
 * queues exactly one alert mail. The static block puts the properties in place before the runner
 * starts. The mail count is read before the job runs, so mails already held don't affect the
 * check.
 */
package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.digitalsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import pt.bratevex.dif.runner.DIFRunner;
import pt.bratevex.dif.utils.mail.MailServer;

/**
 * The start with the general signature configured as a ready e-seal whose token expires tomorrow.
 */
public class DigitalSignEsealAccessTokenVerifyExpireDateJobTest {

    /**
     * Prefix under which each setting below is put; the alert is expected to name #general.
     */
    private static final String SETTING = "DigitalSignatureConfigurations.general.";

    static {
        System.setProperty(SETTING + "digitalSignatureScope", "I");
        System.setProperty(SETTING + "digitalSignatureType", "DigitalSignESeal");
        System.setProperty(SETTING + "digitalSignESealClientId", "client");
        System.setProperty(SETTING + "digitalSignESealClientSecret", "secret");
        System.setProperty(SETTING + "digitalSignESealAccessToken", "token");
        // Tomorrow's date keeps the token unexpired when the job runs.
        System.setProperty(SETTING + "digitalSignESealAccessTokenExpiration",
                new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() + 86400000L)));
        System.setProperty(SETTING + "digitalSignESealEmailForAccessTokenExpirationAlert", "seal-admin@localhost");
    }

    @Test
    public void theStartAddsTheExpiryJobWhichAlertsByMail() throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        new DIFRunner(new PrintStream(output, true, StandardCharsets.UTF_8)).start();
        String out = output.toString(StandardCharsets.UTF_8);
        assertTrue(out, out.contains("init: difadmin ok"));
        assertTrue(out, out.contains("job: ") && out.contains("Digital signatures: e-seal access token expiry"));

        int before = MailServer.getMessages().size();
        new DigitalSignEsealAccessTokenVerifyExpireDateJob().executeEachTime();
        assertEquals(before + 1, MailServer.getMessages().size());
        // The new mail sits at the index equal to the earlier count, right after the messages
        // already held.
        String alert = MailServer.getMessages().get(before).toString();
        assertTrue(alert, alert.startsWith("to seal-admin@localhost") && alert.contains("#general"));
    }
}
