/*
 * Builds a grid over an in-memory list of three records and checks how pinned filters shape its
 * JSON listing. The names helper turns its arguments into request parameters, asks the grid for
 * its JSON and cuts the reply down to the comma-joined names, which the first test compares. The
 * second test sends a grid ID with selected IDs and reads the selection back from the session the
 * listing ran in.
 */
package pt.bratevex.dif.presentation.views.jsp.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import pt.bratevex.dif.controller.objects.DIFContext;
import pt.bratevex.dif.controller.objects.DIFRequest;
import pt.bratevex.dif.controller.objects.DIFSession;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.GridSelectionHandler;

public class PinnedFilterTest extends RunnerTestSupport {

    /**
     * One session per test instance, so what a listing stores in it can be read back after names
     * returns.
     */
    private final DIFSession session = new DIFSession();

    private String names(String... parameters) throws Exception {
        Map<String, Object> values = new LinkedHashMap<>();
        // Arguments are read as key, value pairs; the i + 1 bound drops a trailing key that has no
        // value.
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            values.put(parameters[i], parameters[i + 1]);
        }
        ListDataSet<GenericBeanAttributes> dataSet = new ListDataSet<>(GenericBeanAttributes.class, "id");
        for (String[] row : new String[][] {{"1", "alpha", "app"}, {"2", "beta", "app"}, {"3", "alpine", "other"}}) {
            GenericBeanAttributes record = new GenericBeanAttributes();
            record.setAttribute("id", row[0]);
            record.setAttribute("name", row[1]);
            record.setAttribute("scope", row[2]);
            dataSet.insert(record);
        }
        JSONResponseDataSetGrid<GenericBeanAttributes> grid = new JSONResponseDataSetGrid<>(dataSet, "name");
        grid.addPinnedFilter("name", FilterType.LIKE);
        // Scope defaults to EQUALS app, and its custom logic narrows the query to ids 1 and 2 only
        // for the value app, so a value such as all adds no restriction here.
        grid.addPinnedFilter("scope").defaultValue(FilterType.EQUALS, "app").filterCustomLogic((pinned, value, query, context) -> {
            if ("app".equals(value)) {
                query.in("id", Arrays.asList("1", "2"));
            }
        });
        String json = grid.getJSON(new DIFContext(new DIFRequest(values), session));
        // Keeps the text inside the result brackets, then removes every character but lowercase
        // letters and commas, and each word name: {"name":"alpha"},{"name":"beta"} gives
        // namealpha,namebeta and then alpha,beta.
        return json.replaceAll(".*\"result\":\\[(.*?)\\].*", "$1").replaceAll("[^a-z,]|name", "");
    }

    @Test
    public void pinnedFiltersTakeTheirTypeDefaultAndCustomLogic() throws Exception {
        // With no filters sent, the scope default app applies, so alpine, whose scope is other, is
        // left out.
        assertEquals("alpha,beta", names());
        assertEquals("alpha,beta,alpine", names("filters", "[{\"field\":\"scope\",\"value\":\"all\"}]"));
        // Name is a LIKE filter, so %alp% keeps alpha and alpine, and scope all lets both through.
        assertEquals("alpha,alpine", names("filters", "[{\"field\":\"scope\",\"value\":\"all\"},{\"field\":\"name\",\"value\":\"%alp%\"}]"));
    }

    @Test
    public void aListingKeepsTheSelectionOfItsGrid() throws Exception {
        // The sent list "3, 1" is kept in its order, with the space trimmed.
        names("_gridID", "updatableAreas", "selectedIDs", "3, 1");
        assertTrue(GridSelectionHandler.getSelectionHandler(session, GridSelectionHandler.getSelectionHandlerSessionID(null, "updatableAreas"))
                .getSelectedRecordsIDList().equals(Arrays.asList("3", "1")));
    }
}
