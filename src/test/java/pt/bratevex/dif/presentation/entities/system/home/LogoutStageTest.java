/*
 * Checks the logout stage: after a login it ends the session and redirects to the home stage, or
 * to the stage named in redirectStageID.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class LogoutStageTest extends RunnerTestSupport {

    @Test
    public void logoutEndsTheSessionAndGoesHome() {
        login();
        String out = run("stage=logoutstage");
        assertTrue(out, out.contains("redirect: difhomestage"));
        assertTrue(out, out.contains("session: not logged"));
    }

    @Test
    public void logoutGoesToTheGivenStage() {
        login();
        String out = run("stage=logoutstage redirectStageID=loginstage");
        assertTrue(out, out.contains("redirect: loginstage"));
    }
}
