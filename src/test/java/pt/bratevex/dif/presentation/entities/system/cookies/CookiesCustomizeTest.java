/*
 * Requests the cookies page without logging in and checks that it offers a Y/N choice and shows
 * analytics cookies as inactive.
 */
package pt.bratevex.dif.presentation.entities.system.cookies;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class CookiesCustomizeTest extends RunnerTestSupport {

    @Test
    public void theCookiesPageOffersTheChoices() {
        String out = run("stage=cookiescustomize");
        assertTrue(out, out.contains("property: optionYesNo = [Y=Yes, N=No]"));
        assertTrue(out, out.contains("property: isAnalyticsCookiesActive = false"));
    }
}
