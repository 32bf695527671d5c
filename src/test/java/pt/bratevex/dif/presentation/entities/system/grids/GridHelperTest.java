/*
 * Saves grid filters through the gridhelper stage and checks that they apply to later requests for
 * the same grid id only. It also checks that the filter dialog offers its operations.
 */
package pt.bratevex.dif.presentation.entities.system.grids;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class GridHelperTest extends RunnerTestSupport {

    static {
        // Set in a static block, so it is in place before the class's first request.
        System.setProperty("DIFStartupConfiguration.developerMode", "true");
    }

    @Test
    public void savedFiltersComeBackOnTheNextRequest() {
        // Saving and querying share one run, and the saved filter leaves the projects grid empty.
        String out = run("stage=gridhelper event=saveGridFilters _gridID=projects"
                + " _saveGridFilters=%5B%7B%22field%22:%22ID%22,%22operation%22:%22=%22,%22value%22:%22none%22%7D%5D",
                "stage=ide event=projects _gridID=projects");
        assertTrue(out, out.contains("json: {\"success\":true,\"total\":0,\"result\":[]}"));
        out = run("stage=ide event=projects _gridID=otherGrid");
        // Another grid id stays unfiltered and still returns the dif-presentation project.
        assertTrue(out, out.contains("\"ID\":\"dif-presentation\""));
    }

    @Test
    public void theFilterDialogOffersTheOperations() {
        String out = run("stage=gridhelper");
        // Operations are listed as key=label, so the equals operation reads "==Equals".
        assertTrue(out, out.contains("==Equals"));
        assertTrue(out, out.contains("between=Is between"));
    }
}
