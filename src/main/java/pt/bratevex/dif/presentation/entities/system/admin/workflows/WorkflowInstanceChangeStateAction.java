/*
 * Admin stage that moves a workflow instance to another state action through two AJAX handlers.
 * "stateActions" builds a tree of the state actions of the instance's workflow, grouped by state,
 * and each action leaf links to a JavaScript call that triggers "changeStateAction". That handler
 * loads the chosen action and applies it to the instance. Both handlers read the request-scoped
 * workflowInstanceID, so the tree links carry the instance ID back into the change call.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateAction;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetTree;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Stage that allows administrators to change the workflow state action of an instance.
 *
 */
@StageDefinition(
		name = "Workflow Instance Change State Action",
		service = "WorkflowsService"
)
@View(target = "internal/admin/WorkflowInstanceChangeStateAction.jsp")
@Callback
public class WorkflowInstanceChangeStateAction extends AbstractDIFAdminStage {

	@Parameter(scope = ParameterScope.REQUEST)
	protected String 	  storeToUpdateID;
	/**
	 * Read by both handlers; when null, neither handler does anything and the tree handler returns
	 * null.
	 */
	@Parameter(scope = ParameterScope.REQUEST)
	protected Long        workflowInstanceID;
	@Parameter(scope = ParameterScope.REQUEST)
	protected Long   	  workflowStateActionID;

    @OnAJAX ("changeStateAction")
    public void changeWorkflowInstanceStateAction() throws Throwable {
    	// Each missing piece (instance ID, instance, action ID or action record) ends the call
    	// quietly, with no change and no error.
    	if (workflowInstanceID != null) {
			WorkflowAPIInstance workflowInstance = WorkflowManager.getInstance().getWorkflowInstance(workflowInstanceID, context);
			if (workflowInstance != null) {
				if (workflowStateActionID != null) {
					// Loads the action by its id joined to its state; singleValue may give null
					// when no row matches, which the next check handles.
					WorkflowStateAction newWorkflowStateAction = (WorkflowStateAction) WorkflowStateAction.getDataSetInstance().query()
							.addJoin(WorkflowStateAction.FK().workflowState(), JoinType.NORMAL)
							.equals("id", workflowStateActionID.toString())
							.singleValue();
					if (newWorkflowStateAction != null) {
						// A new WorkflowExecutionContext wraps the stage context for the change.
						workflowInstance.changeStateAction(new WorkflowExecutionContext(context), newWorkflowStateAction);
					}
				}
			}
        }
   	}

	@OnAJAX("stateActions")
	public IJSONResponse getWorkflowStateActions() throws DataSetException, ConfigurationException, WorkflowException {

		// Stays null when the instance ID is missing or the instance is not found, so the AJAX
		// call then returns null.
		JSONResponseDataSetTree<WorkflowStateAction> response = null;

		if (workflowInstanceID != null) {
			WorkflowAPIInstance workflowInstance = WorkflowManager.getInstance().getWorkflowInstance(workflowInstanceID, context);
			if (workflowInstance != null) {
				response = new JSONResponseDataSetTree<WorkflowStateAction>((IDataSet<WorkflowStateAction>)WorkflowStateAction.getDataSetInstance(), false);
				response.addJoin(WorkflowStateAction.FK().workflowState(), JoinType.NORMAL);
				// Restricts the list to actions whose state belongs to the instance's own
				// workflow; for an instance of workflow 7, only actions of states of workflow 7
				// appear.
				response.addFilter(new Filter(WorkflowStateAction.FK().workflowState().workflow().ID(), FilterType.EQUALS, workflowInstance.getWorkflowInstanceRecord().getWorkflowId().toString()));
				// The first tree level groups by state id and name, and the next line adds the
				// actions by id and name below each state.
				response.addChildren(WorkflowStateAction.FK().workflowState().ID(), WorkflowStateAction.FK().workflowState().NAME());
				response.addChildren("id", "name");
				// Blank titles become the "main" message, and state nodes get a "state: " prefix;
				// because of the else, a blank state title is not prefixed. Action nodes get a
				// link, e.g. instance 12 and action 40 give javascript:changeStateAction(12,40);.
				response.setItemProcessor((idField, treeItemDefinition) -> {
					if (StringUtils.isBlank(treeItemDefinition.getTitle())) {
						treeItemDefinition.setTitle(messages.get("main"));
					} else if (WorkflowStateAction.FK().workflowState().ID().equals(idField)) {
						treeItemDefinition.setTitle(messages.get("state") + ": " + treeItemDefinition.getTitle());
					}
					if ("id".equals(idField)) {
						treeItemDefinition.setUrl("javascript:changeStateAction(" + workflowInstanceID + "," + treeItemDefinition.getId() + ");");
					}
				});
				// Expands the states on load so that their actions are visible at once.
				response.setFirstLevelExpanded(true);
			}

		}

		return response;
	}

}
