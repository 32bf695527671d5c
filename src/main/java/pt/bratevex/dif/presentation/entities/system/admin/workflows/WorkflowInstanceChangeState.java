/*
 * Serves two AJAX calls for one workflow instance. "states" builds a tree of the states of the
 * instance's workflow, grouped by sub-process, and "changeState" moves the instance into a chosen
 * state. Both read request-scoped parameters and look the instance up through WorkflowManager with
 * the stage context. Each state leaf carries a javascript:changeState(instanceID, stateID) link,
 * which the page's script can use to call back into "changeState" with those two IDs.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetTree;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Workflow Instance Change State", service = "WorkflowsService")
@View(target = "internal/admin/WorkflowInstanceChangeState.jsp")
@Callback
public class WorkflowInstanceChangeState extends AbstractDIFAdminStage {

	@Parameter(scope = ParameterScope.REQUEST)
	protected String	 storeToUpdateID;

	@Parameter(scope = ParameterScope.REQUEST)
	protected Long		 workflowInstanceID;
	
	@Parameter(scope = ParameterScope.REQUEST)
	protected Long		 workflowStateID;

	/**
	 * Does nothing, and raises no error, unless the instance ID is given, the instance is found
	 * and the target state is found. The change itself is delegated to the instance, with a new
	 * execution context wrapped around the stage context.
	 */
	@OnAJAX("changeState")
	public void changeWorkflowInstanceState() throws DataSetException, ConfigurationException, WorkflowException, IdentityManagerException {

		if (workflowInstanceID != null) {
			WorkflowAPIInstance workflowInstance = WorkflowManager.getInstance().getWorkflowInstance(workflowInstanceID, context);

			if (workflowInstance != null) {
				WorkflowState newWorkflowState = WorkflowState.getInstance(workflowStateID);

				if (newWorkflowState != null) {
					workflowInstance.changeState(new WorkflowExecutionContext(context), newWorkflowState);
				}
			}
		}
	}

	@OnAJAX("states")
	public IJSONResponse getWorkflowStates() throws DataSetException, ConfigurationException, WorkflowException {

		// Returned as null when no instance ID is given or the instance is not found.
		JSONResponseDataSetTree<WorkflowState> response = null;

		if (workflowInstanceID != null) {
			WorkflowAPIInstance workflowInstance = WorkflowManager.getInstance().getWorkflowInstance(workflowInstanceID, context);

			if (workflowInstance != null) {
				response = new JSONResponseDataSetTree<WorkflowState>(WorkflowState.getDataSetInstance(), false);

				// The left outer join keeps states that belong to no sub-process, so their group
				// has no name.
				response.addJoin(WorkflowState.FK().workflowSubProcess().path(), JoinType.LEFT_OUTER_JOIN);
				// Limits the tree to states of the workflow definition this instance runs,
				// comparing against the workflow ID as text.
				response.addFilter(new Filter(WorkflowState.FK().workflow().ID(), FilterType.EQUALS, workflowInstance.getWorkflowInstanceRecord().getWorkflowId().toString()));

				// The first level groups states by sub-process, and the second level holds the
				// states themselves, titled by their name field.
				response.addChildren(WorkflowState.FK().workflowSubProcess().ID(), WorkflowState.FK().workflowSubProcess().NAME());
				response.addChildren(WorkflowState.FK().ID(), "name");

				// An item with a blank title gets the "main" message. Other sub-process items get
				// the subProcess message, a colon and their own title. Because of the else-if, a
				// blank sub-process item gets only "main". State items also get a link; instance
				// 12 and state 7 give "javascript:changeState(12,7);".
				response.setItemProcessor((idField, treeItemDefinition) -> {
					if (StringUtils.isBlank(treeItemDefinition.getTitle())) {
						treeItemDefinition.setTitle(messages.get("main"));
					}
					else if (WorkflowState.FK().workflowSubProcess().ID().equals(idField)) {
						treeItemDefinition.setTitle(messages.get("subProcess") + ": " + treeItemDefinition.getTitle());
					}
					if (WorkflowState.FK().ID().equals(idField)) {
						treeItemDefinition.setUrl("javascript:changeState(" + workflowInstanceID + "," + treeItemDefinition.getId() + ");");
					}
				});

				response.setFirstLevelExpanded(true);
			}
		}

		return response;
	}
}
