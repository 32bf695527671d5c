/*
 * Backs a workflow diagram viewer through three AJAX calls. "bpmnXML" returns a BPMN diagram of a
 * workflow along with its actors and state aliases. "states" lists that workflow's states as a
 * grid, and "stateActions" lists the actions of one state with their ACLs and action-list targets.
 * The workflowID and workflowCurrentStateID parameters pick the workflow and the state. The
 * dispatcher annotation turns authentication and authorization off for this stage.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.managers.impl.model.data.Workflow;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateAction;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.entities.system.admin.workflows.calcfields.WorkflowStateActionCalcField;
import pt.bratevex.dif.presentation.entities.system.admin.workflows.calcfields.WorkflowStateDescCalcField;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.workflow.bpmn.WorkflowBPMNGenerator;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(id = "WorkflowViewerStage", name = "Workflow Viewer", service = "WorkflowsService")
@View(target = "internal/admin/WorkflowViewerStage.jsp")
@DispatcherMode(authenticate = false, authorize = false)
public class WorkflowViewerStage extends AbstractDIFAdminStage {

	@Parameter(defaultValue = "false")
	protected Boolean renderInPlace;

	@Parameter
	protected Long workflowCurrentStateID;

	@Parameter
	protected Long workflowID;

	/**
	 * Passes the renderInPlace parameter to the view; it is false unless the request sets it.
	 */
	public Boolean getIsRenderInPlace() {
		return renderInPlace;
	}

	/**
	 * Returns null when no workflow ID is given. Otherwise it returns a map with the keys xml,
	 * actors and stateAliases, all read from one generator built for the workflow record.
	 */
	@OnAJAX("bpmnXML")
	public Map<String, Object> getProcessBpmnXML() throws WorkflowException, DataSetException, ConfigurationException {

		if (workflowID != null) {
			Workflow workflowRecord = Workflow.getInstance(workflowID);
			WorkflowBPMNGenerator bpmn = WorkflowBPMNGenerator.getInstance(workflowRecord);

			Map<String, Object> result = new HashMap<>();
			result.put("xml", bpmn.getXML());
			result.put("actors", bpmn.getActors());
			result.put("stateAliases", bpmn.getStateAliases());

			return result;
		}

		return null;
	}

	@OnAJAX("stateActions")
	public IJSONResponse getStateActions() {
		JSONResponseDataSetGrid<WorkflowStateAction> response = new JSONResponseDataSetGrid<WorkflowStateAction>(WorkflowStateAction.getDataSetInstance());

		// Left outer joins keep actions that have no ACL, no action list or no list items, so they
		// still appear in the grid.
		response.addJoin(WorkflowStateAction.FK().workflowStateActionAcls(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(WorkflowStateAction.FK().workflowStateActionAcls().workflowUserProfile(), JoinType.LEFT_OUTER_JOIN);

		response.addJoin(WorkflowStateAction.FK().workflowActionList(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(WorkflowStateAction.FK().workflowActionList().workflowActionListItems(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(WorkflowStateAction.FK().workflowActionList().workflowActionListItems().workflowAliTargets(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(WorkflowStateAction.FK().workflowActionList().workflowActionListItems().workflowState(), JoinType.LEFT_OUTER_JOIN);

		// A single calculated-field instance serves both the nameCalc and actionItemsCalc columns.
		// It is built with the user's language and the stage messages.
		WorkflowStateActionCalcField stateActionCalc = new WorkflowStateActionCalcField(context.getLanguage(), this.messages);

		response.addCalculatedField("nameCalc", stateActionCalc);
		response.addCalculatedField("actionItemsCalc", stateActionCalc);

		// When no current state is given, the filter compares against "-1" instead of being
		// dropped, so the filter is always applied.
		response.addFilter(new Filter(WorkflowStateAction.FK().workflowState().ID(), FilterType.EQUALS, StringUtils.nvl(this.workflowCurrentStateID, "-1")));

		response.addDefaultSort(new Sort(SortMode.ASCENDING, "id"));

		return response;
	}

	@OnAJAX("states")
	public IJSONResponse getStates() {
		JSONResponseDataSetGrid<WorkflowState> response = new JSONResponseDataSetGrid<WorkflowState>(WorkflowState.getDataSetInstance());

		response.addCalculatedField("nameCalc", new WorkflowStateDescCalcField());

		// Gives the client the state keyword converted to variable-name form.
		response.addCalculatedFieldSimplified("keywordVariableName", (record) -> {
			return StringUtils.toVariableName(((WorkflowState) record).getKeyword());
		});

		// Reports true only for final states that are flagged as successful. A non-final state
		// gives "false" even if its success flag is set. Sorting on this column uses the
		// isFinalSuccess attribute.
		response.addCalculatedField("isFinalSuccess", new AbstractCalcField() {

			@Override
			public String getOrderByField() {
				return "isFinalSuccess";
			}

			@Override
			public String getValue(Object record, String calcFieldID) throws ConfigurationException {
				WorkflowState workflowState = (WorkflowState) record;
				return Boolean.toString(workflowState.isIsFinal() ? workflowState.isIsFinalSuccess() : false);
			}
		});

		// Uses the same "-1" fallback as the state-actions filter, so the workflow filter is
		// always applied.
		response.addFilter(new Filter(WorkflowState.FK().workflow().ID(), FilterType.EQUALS, StringUtils.nvl(this.workflowID, "-1")));

		response.addDefaultSort(new Sort(SortMode.ASCENDING, "id"));

		return response;
	}

}
