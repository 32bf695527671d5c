/*
 * Checks the workflows explorer stage. It lists the registered workflows with their version,
 * application and instance count, refuses to delete an active workflow, and filters the list by
 * text. Rows are found by their business class id in the JSON that the listing prints.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class WorkflowsExplorerTest extends WorkflowTestSupport {

    /**
     * Returns the row whose businessClassId is documentValidation, or null when the listing has
     * none.
     */
    private JSONObject documentValidation(String output) {
        JSONArray workflows = json(output).getJSONArray("result");
        for (int i = 0; i < workflows.length(); i++) {
            if ("documentValidation".equals(workflows.getJSONObject(i).getString("businessClassId"))) {
                return workflows.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void listsTheRegisteredWorkflowsWithTheirInstanceCounts() throws Exception {
        login();
        JSONObject workflow = documentValidation(run("stage=WorkflowsExplorer event=workflows"));
        assertEquals("3.1", workflow.getString("versionCalc"));
        assertEquals("System", workflow.getString("appName"));
        // The count arrives as a string, so it is parsed and compared with the count after one new
        // instance is started.
        int instances = Integer.parseInt(workflow.getString("instancesCount"));
        newInstance("documentValidation", addDocument("admin"));
        workflow = documentValidation(run("stage=WorkflowsExplorer event=workflows"));
        assertEquals(instances + 1, Integer.parseInt(workflow.getString("instancesCount")));
        // The actions column links to the instances explorer for this workflow's id.
        assertTrue(workflow.getString("actions"), workflow.getString("actions").contains("WorkflowInstancesExplorer&workflowID=" + workflow.getLong("id")));
    }

    @Test
    public void anActiveWorkflowIsNotDeleted() throws Exception {
        login();
        // A REST DELETE whose percent-encoded body is {"id": the workflow id}. It is refused, and
        // the workflow is still listed afterwards.
        String out = run("stage=WorkflowsExplorer event=workflows rest=DELETE body=%7B%22id%22:" + workflowID("documentValidation") + "%7D");
        assertTrue(out, out.contains("The workflow is active or has instances"));
        assertTrue(run("stage=WorkflowsExplorer event=workflows").contains("\"businessClassId\":\"documentValidation\""));
    }

    @Test
    public void theTextFilterKeepsTheMatchingWorkflows() throws Exception {
        login();
        // The filter keeps reviewTest, whose name is "Review (test)", and drops
        // documentValidation.
        String out = run("stage=WorkflowsExplorer event=workflows filterWorkflowText=Review");
        assertTrue(out, out.contains("\"businessClassId\":\"reviewTest\""));
        assertTrue(out, !out.contains("\"businessClassId\":\"documentValidation\""));
    }
}
