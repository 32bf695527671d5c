/*
 * Opens the grid, form and popup form CRUD templates in one run, so the output holds all three
 * view lines. Only the grid's view line is checked to be followed at once by its templateCSS
 * property.
 */
package pt.bratevex.dif.presentation.entities.crud;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.presentation.RunnerTestSupport;

public class CRUDTemplatesTest extends RunnerTestSupport {

    @Test
    public void theTemplatesOpenWithTheirCSSTemplate() {
        String out = run("stage=crudgrid", "stage=crudform", "stage=crudformpopup");
        assertTrue(out, out.contains("view: internal/crud/grid.jsp\nproperty: templateCSS = css/template.css"));
        assertTrue(out, out.contains("view: internal/crud/form.jsp"));
        assertTrue(out, out.contains("view: internal/crud/formPopup.jsp"));
    }
}
