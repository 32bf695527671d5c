/*
 * Admin stage that lists the instances of one workflow in a grid. The workflow ID is kept in
 * session scope, so it persists between requests. The "workflowInstances" AJAX handler builds the
 * grid over instance records joined with their workflow and state, adds the creator's name and a
 * version string as calculated fields, filters to that workflow and sorts by descending id. init
 * only calls WorkflowManager.getInstance() when the stage starts.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONRawResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ConcatenateFields;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.UserNameCalcField;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
		name = "Workflow Instances Explorer",
		service = "WorkflowsService"
	)
@View (
	target = "internal/admin/WorkflowInstancesExplorer.jsp"
)
@Callback
public class WorkflowInstancesExplorer extends AbstractDIFAdminStage {

	// Session scope keeps the chosen workflow across requests; the grid filter reads it.
	@Parameter (scope = ParameterScope.SESSION)
	protected Long	workflowID;

	public Long getWorkflowID() {
		return workflowID;
	}

	@OnAJAX ("workflowInstances")
	public IJSONRawResponse getWorkflowInstances() throws DataSetException {

		// The grid shows all instance fields plus all state fields taken through the state foreign
		// key.
		JSONResponseDataSetGrid<WorkflowInstance> response = new JSONResponseDataSetGrid<WorkflowInstance>((IDataSet<WorkflowInstance>)WorkflowInstance.getDataSetInstance());
		// Add fields
		response.setFields(WorkflowInstance.Fields.values());
		// Add state fields
		response.addFields(WorkflowInstance.FK().workflowState(), WorkflowState.Fields.values());
		// Add joins
		response.addJoin(WorkflowInstance.FK().workflow(), JoinType.NORMAL);
		// Both joins are needed because the state fields, the workflow version fields and the
		// workflow id filter refer to the joined records.
		response.addJoin(WorkflowInstance.FK().workflowState(), JoinType.NORMAL);
		// Add calculated fields
		response.addCalculatedField("creatorUser", new UserNameCalcField("creatorUserId"));
		// Joins the workflow's business version and version with ".", so business version 2 and
		// version 5 show as "2.5".
		response.addCalculatedField("versionCalc", new ConcatenateFields(WorkflowInstance.FK().workflow().BUSINESSVERSION() + "," + WorkflowInstance.FK().workflow().VERSION(), "."));
		// workflowID is converted with toStringOrNull, and the filter is added even when the ID is
		// null.
		response.addFilter(new Filter(WorkflowInstance.FK().workflow().ID(), FilterType.EQUALS, StringUtils.toStringOrNull(workflowID)));
		// The default order puts the highest instance ids first.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "id"));
		return response;
	}

	@Init
    public void init() throws WorkflowException, DataSetException, ConfigurationException {
		// The result is discarded; the call only obtains the manager instance when the stage
		// initializes.
		WorkflowManager.getInstance();
    }

}
