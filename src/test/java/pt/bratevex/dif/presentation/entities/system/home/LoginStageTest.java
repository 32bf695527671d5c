/*
 * Checks the login stage's login form. Correct credentials log admin in and redirect either home
 * or to the stage named by afterLoginStageID. A wrong password or an empty user leaves the session
 * not logged. In AJAX mode the answer is a JSON link to the home stage that carries the request's
 * other parameters.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class LoginStageTest extends RunnerTestSupport {

    @Test
    public void goodCredentialsLogInAndGoHome() {
        String out = login();
        assertTrue(out, out.contains("redirect: difhomestage"));
        assertTrue(out, out.contains("session: logged as admin"));
    }

    @Test
    public void afterLoginStageIDIsTheRedirect() {
        String out = run("stage=loginstage form=login _user=admin _pass=" + PASSWORD + " afterLoginStageID=changepasswordstage");
        assertTrue(out, out.contains("redirect: changepasswordstage"));
    }

    @Test
    public void wrongPasswordGivesTheAuthenticationError() {
        // A wrong password shows its message through the errorMessage property and gives no
        // redirect.
        String out = run("stage=loginstage form=login _user=admin _pass=wrong");
        assertTrue(out, out.contains("property: errorMessage = Invalid user or password"));
        assertFalse(out, out.contains("redirect:"));
        assertTrue(out, out.contains("session: not logged"));
    }

    @Test
    public void emptyUserGivesAParameterError() {
        String out = run("stage=loginstage form=login _user= _pass=x");
        assertTrue(out, out.contains("parameter error: _user: required"));
        assertTrue(out, out.contains("session: not logged"));
    }

    @Test
    public void ajaxLoginAnswersTheLinkWithTheOtherParameters() {
        // theme=dark is appended to the returned page link after the stage parameter.
        String out = run("stage=loginstage form=login ajax_mode=true _user=admin _pass=" + PASSWORD + " theme=dark");
        assertTrue(out, out.contains("json: \"page?stage=difhomestage&theme=dark\""));
    }
}
