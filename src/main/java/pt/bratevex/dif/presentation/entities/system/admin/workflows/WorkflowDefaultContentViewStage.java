/*
 * Sets the workflow editor view's title message to the name stored in the workflow definition's
 * database record, which the inherited stage base supplies. The page named in the view annotation
 * then renders it, with messages from the workflow instance stage also available.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import pt.bratevex.dif.dem.annotations.IncludeMessagesFromStages;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;

@StageDefinition(
  id = "WorkflowInstanceDefaultContentStage",
  name = "Workflow Editor",
  service = "WorkflowsService"
)
@View(
  target = "internal/admin/WorkflowDefaultContentViewStage.jsp"
)
@DispatcherMode(
  authenticate = false,
  authorize = false
)
@IncludeMessagesFromStages(value = "workflowinstancestage")
public class WorkflowDefaultContentViewStage extends AbstractWorkflowInstanceStage {

	@Execute
	public void execute() throws Throwable {
		// The definition and its database record are dereferenced directly, so both must be
		// present when this stage executes.
		stageMessages.put("title", getWorkflowDefinition().getWorkflowDatabaseRecord().getName());
	}
}
