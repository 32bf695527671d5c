/*
 * Without developer mode the IDE stage redirects home with a warning message, and its projects
 * event answers JSON null instead of a list.
 */
package pt.bratevex.dif.presentation.entities.system.ide;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class IDEStageTest extends RunnerTestSupport {

    @Test
    public void outsideDeveloperModeTheIDEGoesHomeWithAWarning() {
        String out = run("stage=ide", "stage=ide event=projects");
        assertTrue(out, out.contains("redirect: difhomestage\nmessage: warn: WARNING! - Can only access the IDE when in Development mode!"));
        assertTrue(out, out.contains("json: null"));
    }
}
