/*
 * Drives a JSON grid over the reserved-workstation data set through its REST actions and its
 * listing parameters. The request helper turns key, value pairs into a request with an optional
 * REST action, using one session per test instance. The workstations helper builds a grid with
 * three columns, sorted by name ascending, with REST handling on and restrictedAccess defaulting
 * to 1 for new records. The insert helper posts a record and takes the new id from the reply. The
 * tests cover insert, update and delete, filtering with sort and paging, a body changed before
 * saving, a link by foreign key, and the refusal of an unknown filter operation.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import pt.bratevex.dif.controller.objects.DIFContext;
import pt.bratevex.dif.controller.objects.DIFRequest;
import pt.bratevex.dif.controller.objects.DIFSession;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.managers.impl.model.data.ReservedWorkstation;
import pt.bratevex.dif.dem.managers.impl.model.data.ReservedWorkstationUser;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.RunnerTestSupport;

public class JSONResponseDataSetGridTest extends RunnerTestSupport {

    private final DIFSession session = new DIFSession();

    /**
     * The filter tests pass a null action and get a listing back.
     */
    private DIFContext request(RESTAction action, String... parameters) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            values.put(parameters[i], parameters[i + 1]);
        }
        DIFRequest request = new DIFRequest(values);
        request.setRestAction(action);
        return new DIFContext(request, session);
    }

    private String workstations(DIFContext context) throws Exception {
        JSONResponseDataSetGrid<ReservedWorkstation> grid = new JSONResponseDataSetGrid<>(ReservedWorkstation.getDataSetInstance(), "id", "name", "ipAddress");
        grid.sortBy("name", SortMode.ASCENDING);
        // The array names ipAddress; the first test shows a PUT that also sends a new name
        // changing only the address.
        grid.setHandleRESTActions(true, true, true, true, new String[] {"ipAddress"});
        // Inserted records get restrictedAccess 1 even though the POST body does not carry it.
        grid.addDefaultValueForNewRecords("restrictedAccess", "1");
        return grid.getJSON(context);
    }

    private String insert(String name, String ip) throws Exception {
        String out = workstations(request(RESTAction.POST, "body", "{\"name\":\"" + name + "\",\"ipAddress\":\"" + ip + "\"}"));
        // The greedy leading .* makes the capture the last "id": number in the reply; if nothing
        // matches, replaceAll returns the reply unchanged.
        return out.replaceAll(".*\"id\":(\\d+).*", "$1");
    }

    @Test
    public void restActionsInsertUpdateAndDeleteRecords() throws Exception {
        String id = insert("grid-a", "10.7.0.1");
        assertEquals("1", ReservedWorkstation.getDataSetInstance().get(id).getRestrictedAccess());
        // The body renames the record and changes its address, but the reply still shows the name
        // grid-a with the new address.
        String out = workstations(request(RESTAction.PUT, "body", "{\"id\":" + id + ",\"name\":\"renamed\",\"ipAddress\":\"10.7.0.9\"}"));
        assertTrue(out, out.contains("\"name\":\"grid-a\",\"ipAddress\":\"10.7.0.9\""));
        out = workstations(request(RESTAction.DELETE, "body", "{\"id\":" + id + "}"));
        assertTrue(out, out.startsWith("{\"success\":true"));
        // After the delete, a PUT on the same id fails with a message that names the id.
        out = workstations(request(RESTAction.PUT, "body", "{\"id\":" + id + ",\"ipAddress\":\"10.7.0.8\"}"));
        assertTrue(out, out.startsWith("{\"success\":false,\"message\":\"No record with id " + id + "\""));
    }

    @Test
    public void aListingIsFilteredSortedAndPaged() throws Exception {
        insert("page-b", "10.8.0.2");
        insert("page-a", "10.8.0.1");
        insert("page-c", "10.8.0.3");
        String out = workstations(request(null, "filters", "[{\"field\":\"ipAddress\",\"operation\":\"like\",\"value\":\"10.8.\"}]",
                "sort", "ipAddress", "dir", "DESC", "start", "1", "limit", "1"));
        assertTrue(out, out.matches("\\{\"success\":true,\"total\":3,\"result\":\\[\\{\"id\":\\d+,\"name\":\"page-b\",\"ipAddress\":\"10.8.0.2\"}]}"));
        out = workstations(request(null, "filters", "[{\"field\":\"ipAddress\",\"operation\":\"between\",\"value\":\"10.8.0.1\",\"endValue\":\"10.8.0.2\"}]"));
        assertTrue(out, out.startsWith("{\"success\":true,\"total\":2,\"result\":[{\"id\":") && out.indexOf("page-a") < out.indexOf("page-b"));
    }

    @Test
    public void theRequestBodyAsChangedByTheStageIsWhatIsSaved() throws Exception {
        DIFContext context = request(RESTAction.POST, "body", "{\"name\":\"typed\",\"ipAddress\":\"10.9.0.1\"}");
        JSONResponseDataSetGrid<ReservedWorkstation> grid = new JSONResponseDataSetGrid<>(ReservedWorkstation.getDataSetInstance(), "name");
        grid.setHandleRESTActions(true, true, true, true);
        // The map returned for the request body is the one the POST saves, so setting name to
        // changed there is what gets stored and echoed.
        grid.getBeanAttributesFromJSONRequestBody(context).put("name", "changed");
        assertTrue(grid.getJSON(context).contains("\"name\":\"changed\""));
    }

    @Test
    public void aRecordIsLinkedToItsRelationById() throws Exception {
        String id = insert("linked", "10.10.0.1");
        JSONResponseDataSetGrid<ReservedWorkstationUser> users = new JSONResponseDataSetGrid<>(ReservedWorkstationUser.getDataSetInstance(), "userId",
                "reservedWorkstation.ipAddress");
        users.setHandleRESTActions(true, true, true, true);
        // The POST body carries only userId, so the link to the workstation comes from this
        // default set to the id just inserted.
        users.addDefaultValueForNewRecords(ReservedWorkstationUser.FK().reservedWorkstation().ID(), id);
        users.getJSON(request(RESTAction.POST, "body", "{\"userId\":\"joe\"}"));
        // A new grid without REST handling lists users filtered by the related id, and the dotted
        // column reads the workstation's address through the relation.
        String out = new JSONResponseDataSetGrid<>(ReservedWorkstationUser.getDataSetInstance(), "userId", "reservedWorkstation.ipAddress")
                .getJSON(request(null, "filters", "[{\"field\":\"reservedWorkstation.id\",\"operation\":\"=\",\"value\":\"" + id + "\"}]"));
        assertEquals("{\"success\":true,\"total\":1,\"result\":[{\"userId\":\"joe\",\"reservedWorkstation.ipAddress\":\"10.10.0.1\"}]}", out);
    }

    @Test
    public void anUnknownFilterOperationIsRefused() throws Exception {
        // The test passes only if the call throws with the refusal message; a normal return falls
        // through to the AssertionError below.
        try {
            workstations(request(null, "filters", "[{\"field\":\"name\",\"operation\":\"sounds like\",\"value\":\"x\"}]"));
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("\"sounds like\" is not supported"));
            return;
        }
        throw new AssertionError("an unknown operation was accepted");
    }
}
