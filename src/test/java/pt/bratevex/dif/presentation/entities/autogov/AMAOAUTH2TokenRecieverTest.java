/*
 * Sends three kinds of request to the OAuth2 token receiver stage, without logging in, and checks
 * the lines the runner prints. A handed-in access_token and an invalid_request both make the page
 * close itself, each with its own message. performAuthentication with no service settings ends in
 * a ConfigurationException.
 */
package pt.bratevex.dif.presentation.entities.autogov;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class AMAOAUTH2TokenRecieverTest extends RunnerTestSupport {

    @Test
    public void aTokenHandedInIsTakenAndThePageClosesItself() {
        String out = run("stage=amaoauth2tokenreciever access_token=token-1");
        assertTrue(out, out.contains("result: doAutoClose = true"));
        assertTrue(out, out.contains("result: closeMessage = The authentication succeeded. Close this window <a href=\"#\" onclick=\"javascript:window.closeMe();\" >here</a>."));
    }

    @Test
    public void aRefusedAuthenticationSaysSo() {
        String out = run("stage=amaoauth2tokenreciever invalid_request=true");
        assertTrue(out, out.contains("result: doAutoClose = true"));
        assertTrue(out, out.contains("result: closeMessage = The authentication did not succeed."));
    }

    @Test
    public void askingForATokenWithoutTheServiceConfiguredFails() {
        // Only the exception line is checked, and this class sets no settings for the service.
        String out = run("stage=amaoauth2tokenreciever performAuthentication=true");
        assertTrue(out, out.contains("exception: pt.bratevex.utils.config.ConfigurationException"));
    }
}
