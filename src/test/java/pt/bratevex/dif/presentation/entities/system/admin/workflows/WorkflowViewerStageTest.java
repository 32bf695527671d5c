/*
 * Checks the workflow viewer stage for documentValidation. The states listing must report three
 * states and which final state counts as successful, the state-actions HTML must show profiles and
 * target states, and the BPMN export must show transitions and actors. Without a workflow id,
 * nothing is listed.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class WorkflowViewerStageTest extends WorkflowTestSupport {

    @Test
    public void showsTheStatesTheirActionsAndTheProcess() throws Exception {
        login();
        Long workflow = workflowID("documentValidation");
        // documentValidation has three states: EmValidacao, Validado and Invalidado.
        JSONObject states = json(run("stage=WorkflowViewerStage event=states workflowID=" + workflow));
        assertEquals(3, states.getInt("total"));
        String out = run("stage=WorkflowViewerStage event=stateActions workflowCurrentStateID=" + stateID("documentValidation", "EmValidacao"));
        // The slashes appear as \/ because the HTML arrives inside JSON, which escapes them.
        assertTrue(out, out.contains("<b>Validar<\\/b><br>  » <u>Profile<\\/u>: Validador do Documento"));
        assertTrue(out, out.contains("<u>New state<\\/u>: Validado"));
        JSONObject bpmn = json(run("stage=WorkflowViewerStage event=bpmnXML workflowID=" + workflow));
        // Each state is a BPMN node named State_ followed by its database id. Invalidar is checked
        // as a flow from EmValidacao to Invalidado.
        assertTrue(bpmn.getString("xml"), bpmn.getString("xml").contains("name=\"Invalidar\" sourceRef=\"State_" + stateID("documentValidation", "EmValidacao")
                + "\" targetRef=\"State_" + stateID("documentValidation", "Invalidado") + "\""));
        assertEquals("[\"Document Creator user\",\"Validador do Documento\"]", bpmn.getJSONArray("actors").toString());
    }

    @Test
    public void onlyASuccessfulFinalStateIsMarkedSuccessful() throws Exception {
        login();
        // Maps each state keyword to its isFinalSuccess text. The TreeMap sorts the keys so that
        // the printed map compares equal regardless of the order in which the stage lists the
        // states.
        JSONArray states = json(run("stage=WorkflowViewerStage event=states workflowID=" + workflowID("documentValidation"))).getJSONArray("result");
        Map<String, String> success = new HashMap<>();
        for (int i = 0; i < states.length(); i++) {
            success.put(states.getJSONObject(i).getString("keyword"), states.getJSONObject(i).getString("isFinalSuccess"));
        }
        assertEquals("{EmValidacao=false, Invalidado=false, Validado=true}", new TreeMap<>(success).toString());
    }

    @Test
    public void withoutAWorkflowNothingIsListed() {
        // No login and no workflowID: the states listing is empty and the BPMN event answers null.
        assertTrue(run("stage=WorkflowViewerStage event=states").contains("\"total\":0"));
        assertTrue(run("stage=WorkflowViewerStage event=bpmnXML").contains("json: null"));
    }
}
