/*
 * Starts documentValidation instances for stored documents and checks what the instance stage
 * offers: its preview stage, message profiles, message posting and default content parameters.
 * Starting an instance with a missing business object or an unknown workflow must print an error.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorkflowInstanceStageTest extends WorkflowTestSupport {

    @Test
    public void anInstanceStartsAndTakesMessages() throws Exception {
        login();
        // The new document's id is the business ID, and the instance starts in EmValidacao.
        Long instance = newInstance("documentValidation", addDocument("admin"));
        assertEquals("EmValidacao", stateOf("documentValidation", instance));
        String out = run("stage=WorkflowInstanceStage workflowInstanceID=" + instance);
        assertTrue(out, out.contains("property: stageID = DocumentPreview"));
        assertTrue(out, out.contains("result: canAddMessage = true"));
        out = run("stage=WorkflowInstanceStage event=profilesForMessage workflowInstanceID=" + instance);
        assertTrue(out, out.contains("{\"id\":\"DIFUserFromGroupProfile\",\"value\":\"Validador do Documento\"}"));
        // Posts a conversation message as an AJAX form, and the form answers with JSON true.
        out = run("stage=WorkflowInstanceStage form=newConversationMessageForm ajax_mode=true workflowInstanceID=" + instance
                + " newMessageTitle=Checked newMessageDetails=All%20fine");
        assertTrue(out, out.contains("json: true"));
        out = run("stage=WorkflowInstanceDefaultContentStage workflowInstanceID=" + instance);
        // The default content stage passes the instance id and the document id on to its content.
        assertTrue(out, out.contains("property: stageParameters = workFlowInstanceID=" + instance + "&documentID="));
    }

    @Test
    public void noInstanceStartsForAMissingDocumentOrAnUnknownWorkflow() {
        login();
        // No document has id 999999, so creation is refused with this message.
        String out = run("stage=WorkflowInstanceStage createInstanceForWorkflowUID=documentValidation createInstanceBusinessID=999999");
        assertTrue(out, out.contains("has no business object \"999999\""));
        out = run("stage=WorkflowInstanceStage createInstanceForWorkflowUID=noSuchWorkflow createInstanceBusinessID=1");
        assertTrue(out, out.contains("WorkflowDoesNotExistException"));
    }
}
