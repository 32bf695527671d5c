/*
 * Checks the change-user-data stage. Posting its changeData form with name, nick and email
 * redirects home with an info message, and a later plain request to the same stage shows the
 * stored values as parameters. A form with an empty name gives a required error and leaves the
 * earlier name in place.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class ChangeUserDataStageTest extends RunnerTestSupport {

    @Test
    public void theChangeIsStoredAndShownOnTheNextRequest() {
        login();
        String out = run("stage=changeuserdatastage form=changeData name=Ana%20Silva nick=ana email=ana@example.org");
        assertTrue(out, out.contains("redirect: difhomestage"));
        assertTrue(out, out.contains("message: info: User data - Your data was updated."));
        // A request without the form reads back the stored data, so this check proves the change
        // persisted and is not just an echo of the form.
        out = run("stage=changeuserdatastage");
        assertTrue(out, out.contains("parameter: name = Ana Silva"));
        assertTrue(out, out.contains("parameter: email = ana@example.org"));
    }

    @Test
    public void aDeclaredUserWithoutEmailSetsOnlyAnEmail() {
        login();
        String out = run("stage=changeuserdatastage form=changeData name=DIF%20Administrator nick=admin email=admin@example.org");
        assertTrue(out, out.contains("message: info: User data - Your data was updated."));
        assertTrue(run("stage=changeuserdatastage").contains("parameter: email = admin@example.org"));
    }

    @Test
    public void missingDataGivesParameterErrorsAndNoChange() {
        login();
        String out = run("stage=changeuserdatastage form=changeData name= nick=ana email=ana@example.org");
        assertTrue(out, out.contains("parameter error: name: required"));
        // DIF Administrator is the name the logged user has before any change, so seeing it
        // confirms the refused form stored nothing.
        assertTrue(run("stage=changeuserdatastage").contains("parameter: name = DIF Administrator"));
    }
}
