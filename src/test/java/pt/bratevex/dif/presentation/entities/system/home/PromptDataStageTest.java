/*
 * Checks the prompt data stage, which takes a code and a description through the form named by the
 * form parameter. Both inputs are required by default, and the codeMandatory and descMandatory
 * flags can lift that. The code input is checked only when hasCode is true; there 12 is accepted
 * and abc is refused as invalid.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class PromptDataStageTest extends RunnerTestSupport {

    @Test
    public void thePromptTakesTheDataOfItsForm() {
        String out = run("stage=PromptDataStageID id=cmp hasCode=true form=cmpform code=12 desc=Twelve");
        assertFalse(out, out.contains("parameter error"));
        assertTrue(out, out.contains("parameter: title = Enter the data"));
    }

    @Test
    public void theMandatoryInputsMustBeFilled() {
        String out = run("stage=PromptDataStageID id=cmp hasCode=true form=cmpform");
        assertTrue(out, out.contains("parameter error: code: required"));
        assertTrue(out, out.contains("parameter error: desc: required"));
        out = run("stage=PromptDataStageID id=cmp hasCode=true codeMandatory=false descMandatory=false form=cmpform");
        assertFalse(out, out.contains("parameter error"));
    }

    @Test
    public void theCodeInputIsAskedForOnlyWhenShown() {
        // Without hasCode no code is sent and none is asked for, so desc alone is enough.
        String out = run("stage=PromptDataStageID id=cmp form=cmpform desc=x");
        assertFalse(out, out.contains("parameter error"));
        out = run("stage=PromptDataStageID id=cmp hasCode=true form=cmpform code=abc desc=x");
        assertTrue(out, out.contains("parameter error: code: invalid value \"abc\""));
    }
}
