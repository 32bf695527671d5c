/*
 * Builds the action links for a grid of workflow rows. For each record it resolves a Workflow,
 * either from the record itself or from an id read at a configured attribute path. It then emits a
 * link that calls the client-side refreshWorkflowViewer with that workflow's id and BPMN version.
 * When showInstancesLink is set, it also emits a link to the WorkflowInstancesExplorer stage
 * filtered by the same id. Rows whose workflow can't be resolved show "n/a".
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.Workflow;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.entities.system.admin.workflows.WorkflowInstancesExplorer;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.bpmn.WorkflowBPMNGenerator;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class WorkflowActions extends AbstractActionCalcField {

	private  boolean 	 			editMode;
	
	private Map<String,String> 	messages;
	

	private boolean 			showInstancesLink = true;
	
	/**
	 * When blank, the grid record itself is cast to Workflow; otherwise this path names the record
	 * attribute holding the workflow id.
	 */
	private String				workFlowIDFieldPath = null;
	

	public WorkflowActions(Map<String,String> messages , String workFlowIDFieldPath , boolean showInstancesLink , boolean editMode) {

		// Delegates messages and editMode to the two-argument constructor, then sets the path and
		// link flag that only this form accepts.
		this(messages , editMode);

		this.workFlowIDFieldPath = workFlowIDFieldPath;

		this.showInstancesLink = showInstancesLink;

	}

	public WorkflowActions(Map<String, String> messages , boolean editMode) {

		this.messages 			 = messages;

		this.editMode 			 = editMode;

	}


	@Override
	protected List<String> getActions(Object record) throws ConfigurationException {

		// A null result means no workflow, so the row gets the single "n/a" entry instead of
		// links.
		Workflow workflow = getWorkflow(record);

		List<String> actionList = new ArrayList<String>();

		if(workflow!=null) {

			Long workFlowID = workflow.getId();

			// The link text comes from the "seeWorkflow" key in messages, and the click is
			// cancelled by returning false so the page does not follow the "#" href.
			actionList.add("<a href=\"#\" onclick=\"refreshWorkflowViewer(" +  workFlowID  + ",null,null,'"+ WorkflowBPMNGenerator.getWorkflowVersion(workflow)+"'); return false;\">" + messages.get("seeWorkflow") + "</a>");

			if(showInstancesLink) 
				actionList.add("<a href=\"" + HttpUtils.getStageLinkWithParameters( WorkflowInstancesExplorer.class.getSimpleName() , "workflowID=" + workFlowID ) + "\">" + messages.get("instances") + "</a>");

		} else {

			actionList.add("n/a");
		}

		return actionList;

	}


	@Override
	public int getTotalVisibleActions(Object record) {

		// Fixed at two for every record, whatever the record or showInstancesLink.
		return 2;

	}



	private Workflow getWorkflow(Object record) {

		Long workFlowID = null;

		// No field path configured: the record must itself be a Workflow.
		if(!StringUtils.isNotBlank(workFlowIDFieldPath)) {

			Workflow workflow = (Workflow)record;

			try {

				// The record is kept only if WorkflowManager finds a workflow for its business
				// class id. Lookup failures are printed and rethrown unchecked.
				if(WorkflowManager.getInstance().getWorkflow( workflow.getBusinessClassId() )==null)
					return null;

				return workflow;

			} catch (WorkflowException | DataSetException | ConfigurationException e) {

				e.printStackTrace();
				
				throw new RuntimeException(e);

			}
			
			
		} else {

			// The record must implement IBeanAttributes. A blank value yields null, and a
			// non-numeric value makes Long.parseLong throw.
			String workFlowIDAsString = ((IBeanAttributes)record).getAttributeAsString(workFlowIDFieldPath);

			if(StringUtils.isNotBlank(workFlowIDAsString)) {

				workFlowID = Long.parseLong(workFlowIDAsString);

				return Workflow.getInstance(workFlowID);

			}

		}

		return null;

	}


	public boolean isEditMode() {

		return editMode;

	}


	/**
	 * Resolves the workflow the same way getActions does, so it can also throw for the same
	 * reasons.
	 */
	public boolean workflowExists(Object record) {

		return getWorkflow(record)!=null;

	}

}
