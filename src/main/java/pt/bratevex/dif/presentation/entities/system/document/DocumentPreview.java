/*
 * Works out which document a preview page shows. A documentID passed in directly always wins.
 * Failing that, the workflow instance named by workFlowInstanceID is looked up, and its business
 * id is taken as the document id.
 */
package pt.bratevex.dif.presentation.entities.system.document;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
		name="Document Preview",
		service="retrivedocumentservice"
		)
@View(
		target="internal/DocumentPreview.jsp"
)
public class DocumentPreview {
	
	@Context
	protected IDIFContext 			context;
	
	@Parameter
	protected Long 					documentID;
	
	@Parameter
	protected Long 					workFlowInstanceID;

	
	/**
	 * Returns null when neither parameter is set, or when the instance is not found or has no
	 * business id.
	 */
	public Long getDocumentID() throws DataSetException, WorkflowException, ConfigurationException {
		
		if(documentID!=null) {
			
			return documentID;
			
		} else if(workFlowInstanceID != null ){
			
			// The request context is passed so the lookup runs for the current request.
			WorkflowAPIInstance instance = WorkflowManager.getInstance().getWorkflowInstance(workFlowInstanceID, context);
			if(instance!=null && instance.getBusinessID()!=null) {
				// The business id must be numeric text, for example "42" gives 42L; other text
				// makes parseLong throw NumberFormatException.
				return Long.parseLong(instance.getBusinessID());
			}
		}
		
		return null;
	}

}
