/*
 * Drives state changes of reviewTest instances through the change-state, actions and
 * change-state-action stages, and reads the resulting state keyword back from the instances grid.
 * Some tests set ReviewTestWorkflow.failing to make the Publish step throw, so an @After method
 * clears it before the next test.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class WorkflowInstanceChangeStateTest extends WorkflowTestSupport {

    @After
    public void publishingWorks() {
        ReviewTestWorkflow.failing = false;
    }

    @Test
    public void aStateEnteredRunsItsAutomaticActions() throws Exception {
        login();
        Long instance = newInstance("reviewTest", "article-1");
        assertEquals("Draft", stateOf("reviewTest", instance));
        // Entering Review runs its Publish action right away, which is why the state read next is
        // Published and not Review.
        run("stage=WorkflowInstanceChangeState event=changeState workflowInstanceID=" + instance + " workflowStateID=" + stateID("reviewTest", "Review"));
        assertEquals("Published", stateOf("reviewTest", instance));
    }

    @Test
    public void aFailedAutomaticActionIsRetried() throws Exception {
        login();
        Long instance = newInstance("reviewTest", "article-2");
        ReviewTestWorkflow.failing = true;
        run("stage=WorkflowInstanceChangeState event=changeState workflowInstanceID=" + instance + " workflowStateID=" + stateID("reviewTest", "Review"));
        // The step threw, so the instance stays in Review.
        assertEquals("Review", stateOf("reviewTest", instance));
        // A retry while the flag is still set fails again and leaves the state unchanged.
        run("stage=WorkflowInstanceActionsStage event=retryActions workflowInstanceID=" + instance);
        assertEquals("Review", stateOf("reviewTest", instance));
        ReviewTestWorkflow.failing = false;
        // With the flag cleared, the retry completes Publish and moves the instance on to
        // Published.
        run("stage=WorkflowInstanceActionsStage event=retryActions workflowInstanceID=" + instance);
        assertEquals("Published", stateOf("reviewTest", instance));
    }

    @Test
    public void anActionOfTheWorkflowRunsFromAnyStateButAFailingOneLeavesTheState() throws Exception {
        login();
        Long instance = newInstance("reviewTest", "article-3");
        // From Draft the listing already offers the actions of Review, grouped under that state's
        // title.
        String out = run("stage=WorkflowInstanceChangeStateAction event=stateActions workflowInstanceID=" + instance);
        assertTrue(out, out.contains("\"title\":\"State: Review\""));
        ReviewTestWorkflow.failing = true;
        out = run("stage=WorkflowInstanceChangeStateAction event=changeStateAction workflowInstanceID=" + instance
                + " workflowStateActionID=" + actionID("reviewTest", "Publish"));
        // The message joins the action name, the step's binding id PublishStep and the exception
        // text.
        assertTrue(out, out.contains("Action \"Publish\" failed: PublishStep: publishing is down"));
        // The instance ends in Review, the state that owns the action, and not in Published.
        assertEquals("Review", stateOf("reviewTest", instance));
    }

    @Test
    public void aStateOfAnotherWorkflowIsRefused() throws Exception {
        login();
        Long instance = newInstance("reviewTest", "article-4");
        // The state id is taken from documentValidation, so it is refused and the instance stays
        // in Draft.
        String out = run("stage=WorkflowInstanceChangeState event=changeState workflowInstanceID=" + instance
                + " workflowStateID=" + stateID("documentValidation", "Validado"));
        assertTrue(out, out.contains("The state is not one of workflow \"reviewTest\""));
        assertEquals("Draft", stateOf("reviewTest", instance));
    }
}
