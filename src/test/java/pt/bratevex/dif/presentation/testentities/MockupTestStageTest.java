/*
 * Runs the mockup stages through the shared runner and checks the printed output. The test stage's
 * handler must execute and the stage must appear in the stages event. Form test must report its
 * required number field, while test2 reports no parameter error. The private stage must refuse a
 * request made without a login.
 */
package pt.bratevex.dif.presentation.testentities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class MockupTestStageTest extends RunnerTestSupport {

    @Test
    public void theMockupStageRunsItsHandlers() {
        String out = run("stage=mockupteststage");
        assertTrue(out, out.contains("result: Executed = execute of MockupStage"));
        // The stages event lists each stage as a JSON pair of its ID and its display name.
        out = run("stage=mockupteststage event=stages");
        assertTrue(out, out.contains("{\"id\":\"mockupteststage\",\"value\":\"Mockup's Test Stage\"}"));
    }

    @Test
    public void theTestFormChecksItsRequiredFields() {
        String out = run("stage=mockupteststage form=test");
        assertTrue(out, out.contains("parameter error: numberfield: required"));
        out = run("stage=mockupteststage form=test2");
        assertFalse(out, out.contains("parameter error"));
    }

    @Test
    public void thePrivateStageNeedsALoggedUser() {
        String out = run("stage=mockupprivatestage");
        assertTrue(out, out.contains("access denied: login required"));
    }
}
