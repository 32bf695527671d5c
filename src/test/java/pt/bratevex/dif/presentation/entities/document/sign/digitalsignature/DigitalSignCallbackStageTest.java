/*
 * Sets the general signature to the e-seal type with a client and a homologation token URI, then
 * starts the access-token renewal. The callback stage is sent a code or none, and the renewal is
 * polled until it ends. With a code, the token service named in the settings is asked and cannot
 * be reached; without one, the renewal fails.
 */
package pt.bratevex.dif.presentation.entities.document.sign.digitalsignature;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class DigitalSignCallbackStageTest extends RunnerTestSupport {

    private static final String SETTING = "DigitalSignatureConfigurations.general.";

    /**
     * With productionmode=false, the homologation URI set below is the one the error message
     * names.
     */
    private static final String RENEW = "stage=pdfdigitalsignatureconf event=performDigitalSignESealAccessTokenRenew id=general productionmode=false";

    static {
        System.setProperty("HTTPControllerConfiguration.serverBaseURL", "http://localhost:8080/");
        System.setProperty(SETTING + "digitalSignatureType", "DigitalSignESeal");
        System.setProperty(SETTING + "digitalSignESealClientId", "client");
        System.setProperty(SETTING + "digitalSignESealClientSecret", "secret");
        System.setProperty(SETTING + "digitalSignESealHomologationAccessTokenUri", "https://localhost/oauth/token");
    }

    /** Polls the renewal, as its page does, until the worker has ended or failed. */
    private String pollUntilDone() throws InterruptedException {
        String out = "";
        // Makes at most 100 polls, 100 ms apart, about ten seconds in all. If neither flag shows,
        // the last output is returned and the assertion fails showing it.
        for (int i = 0; i < 100 && !out.contains("\"ended\":true") && !out.contains("\"failed\":true"); i++) {
            Thread.sleep(100);
            out = run(RENEW);
        }
        return out;
    }

    @Test
    public void theCallbackHandsTheCodeToTheRenewalWhichAsksTheTokenService() throws Exception {
        login();
        // The renewal is started before the callback arrives.
        run(RENEW);
        run("stage=digitalsigncallbackstage id=general code=abc123");
        String out = pollUntilDone();
        assertTrue(out, out.contains("\"actionDescription\":\"System error during the authentication: The remote service at https://localhost/oauth/token cannot be reached"));
    }

    @Test
    public void aCallbackWithoutCodeFailsTheRenewal() throws Exception {
        login();
        run(RENEW);
        run("stage=digitalsigncallbackstage id=general");
        String out = pollUntilDone();
        assertTrue(out, out.contains("\"actionDescription\":\"The authentication failed\",\"ended\":false,\"failed\":true"));
    }
}
