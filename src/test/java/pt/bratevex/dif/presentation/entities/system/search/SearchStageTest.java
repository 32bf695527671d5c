/*
 * Tests the search stage's form through the runner. A word gives the matching stages and their
 * count, and a word with no match gives an empty list. The count stops at resultsPage, and a
 * missing word is a required-field error.
 */
package pt.bratevex.dif.presentation.entities.system.search;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class SearchStageTest extends RunnerTestSupport {

    @Test
    public void aWordGivesTheStagesThatMatchIt() {
        String out = run("stage=searchstage form=searchForm search=LOGIN");
        assertTrue(out, out.contains("result: total = 1"));
    }

    @Test
    public void aWordThatMatchesNothingGivesNoStage() {
        String out = run("stage=searchstage form=searchForm search=zzqqzz");
        assertTrue(out, out.contains("result: results = []"));
        assertTrue(out, out.contains("result: total = 0"));
    }

    @Test
    public void theResultsStopAtTheirPageSize() {
        // A single common letter with resultsPage=2 gives a total of two, so the total counts only
        // the results of the page.
        String out = run("stage=searchstage form=searchForm search=e resultsPage=2");
        assertTrue(out, out.contains("result: total = 2"));
    }

    @Test
    public void aSearchWithoutAWordIsRefused() {
        String out = run("stage=searchstage form=searchForm");
        assertTrue(out, out.contains("parameter error: search: required"));
    }
}
