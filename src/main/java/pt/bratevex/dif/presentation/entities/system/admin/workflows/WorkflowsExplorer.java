/*
 * Lists workflow definitions in an admin grid with columns for description, version, application,
 * instance count and actions. The same "workflows" AJAX call also handles REST deletes of a
 * workflow version. The two filter parameters come from filterWorkflowForm and are added to the
 * grid before any delete is handled. A delete goes ahead only for an inactive workflow with zero
 * instances, counted with the same calculation the grid column uses. The init hook obtains the
 * WorkflowManager singleton when the stage starts.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.Workflow;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONRawResponse;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.entities.system.admin.workflows.calcfields.WorkflowActions;
import pt.bratevex.dif.presentation.entities.system.admin.workflows.calcfields.WorkflowInstanceCountCalcField;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ApplicationName;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ConcatenateFields;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.TitleDescriptionCalcField;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Workflows Explorer", service = "WorkflowsService")
@View(target = "internal/admin/WorkflowsExplorer.jsp")
@Callback
public class WorkflowsExplorer extends AbstractDIFAdminStage {
	
	/**
	 * Defaults to true, so only active workflows are listed unless the form clears it.
	 */
	@Parameter(defaultValue = "true", linkToForm="filterWorkflowForm")
	protected Boolean filterWorkflowActive;
	
	@Parameter(linkToForm="filterWorkflowForm")
	protected String filterWorkflowText;

	@OnAJAX("workflows")
	public IJSONRawResponse getWorkflows() throws DataSetException {

		JSONResponseDataSetGrid<Workflow> response = new JSONResponseDataSetGrid<Workflow>(Workflow.getDataSetInstance());
		
		response.addCalculatedField("desc", new TitleDescriptionCalcField("name", "description"));
		// Built from businessVersion and version, with "." as the separator.
		response.addCalculatedField("versionCalc", new ConcatenateFields("businessVersion,version", "."));
		response.addCalculatedField("appName", new ApplicationName("applicationId"));
		response.addCalculatedField("instancesCount", new WorkflowInstanceCountCalcField());
		
		// Kept in a variable because the response filter at the end also uses it.
		WorkflowActions actionsCalc = new WorkflowActions(this.messages, true);
		
		response.addCalculatedField("actions", actionsCalc);

		response.addJoin(Workflow.FK().fileBundle(), JoinType.LEFT_OUTER_JOIN);
		response.setHandleRESTActions(true, false, true, false, null);

		if (filterWorkflowActive) {
			response.addFilter(new Filter("isActive", FilterType.EQUALS, "true"));
		}
		if (StringUtils.isNotBlank(filterWorkflowText)) {
			// Adds like conditions on name, description and businessClassId, joined with OR, so a
			// match in any one of them keeps the row.
			response.addFilterSet(ConditionOperator.OR).like("name", filterWorkflowText).like("description", filterWorkflowText).like("businessClassId", filterWorkflowText);
		}

		// The delete branch reads the id from the JSON request body and loads the record through
		// the grid's REST executor. If no record is found, it answers with the workflowNotFound
		// message.
		if (context.getRequest().getRestAction() == RESTAction.DELETE) {
			String id = (String) response.getBeanAttributesFromJSONRequestBody(context).get("id");
			Workflow workflowToDelete = (Workflow) response.getRESTfulExecutor().get(id).getData();
			if (workflowToDelete != null) {
				try {
					// prepareData runs on a one-element list before getValue so the count for this
					// single workflow is ready. The workflow is deleted only when it is inactive
					// and that count reads "0".
					WorkflowInstanceCountCalcField calc = new WorkflowInstanceCountCalcField();
					List<IBeanAttributes> list = new ArrayList<>();
					list.add(workflowToDelete);
					calc.prepareData(list);

					if (!workflowToDelete.isIsActive() && "0".equals(calc.getValue(workflowToDelete, null))) {

						WorkflowManager.getInstance().deleteWorkflowVersion(workflowToDelete);
						response.setActionResponse(new RESTfullResponse(true, null));
					} else {
						response.setActionResponse(new RESTfullResponse(messages.get("workflowHasInstancesOrIsActive"), false, null));
					}
				} catch (ConfigurationException | WorkflowException e) {
					// Configuration and workflow errors become a failed response that carries the
					// exception message, instead of propagating.
					response.setActionResponse(new RESTfullResponse(e.getMessage(), false, null));
				}
			} else {
				response.setActionResponse(new RESTfullResponse(messages.get("workflowNotFound"), false, null));
			}

		}

		// Rows sort by application first, then by name.
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "applicationId"));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "name"));

		// Leaves out of the response any row for which the actions field reports that the workflow
		// does not exist.
		response.addDatasetResponseFilter((record) -> {
			return actionsCalc.workflowExists((Workflow) record);
		});

		return response;
	}
	
	/**
	 * Called only for its side effect. The returned manager is discarded, so any exception raised
	 * while obtaining it surfaces when the stage starts.
	 */
	@Init
	public void init() throws WorkflowException, DataSetException, ConfigurationException {
		WorkflowManager.getInstance();
	}
	
}
