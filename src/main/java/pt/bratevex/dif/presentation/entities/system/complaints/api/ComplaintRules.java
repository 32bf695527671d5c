package pt.bratevex.dif.presentation.entities.system.complaints.api;

import java.sql.Timestamp;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.conversation.ConversationManager;
import pt.bratevex.dif.dem.managers.impl.model.data.Complaint;
import pt.bratevex.dif.filebundle.FileBundleManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.entities.system.complaints.ComplaintStates;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.annotations.RuleGroup;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.AbstractRuleGroup;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.IBeanAttributes;

@RuleGroup(name = "Complaint")
public abstract class ComplaintRules extends AbstractRuleGroup {

	/**
	 * Resolved through the IoC registry rather than constructed, since the class is abstract.
	 */
	public static ComplaintRules getInstance() throws MissingContextException, RuleGroupException {
		return ((IRulesManager) DIFIoCRegistry.get(IRulesManager.class)).getRuleGroupInstance(ComplaintRules.class);
	}

	/**
	 * Creates a new Complaint instance. The reporter and creator-user are set to the
	 * current user. The complaint-state is set to PENDING, and a new conversation-id is created.
	 * 
	 * @param complaintProcess
	 * @param context
	 * @param title
	 * @param description
	 * @return The complaint instance
	 * @throws DataSetException through a DIF error
	 * @throws WorkflowException through a DIF error
	 */
	public Complaint registerComplaint(IComplaintBusinessProcess<? extends IBeanAttributes> complaintProcess, IDIFContext context, String title, String description) throws DataSetException, WorkflowException {
		
		// Creator and reporter both start as the current user, and the state starts as PENDING in
		// its database form.
		Complaint complaint = new Complaint();
        
		complaint.setTitle(title);
		complaint.setDescription(description);
		complaint.setCreationDate(new Timestamp(System.currentTimeMillis()));
		complaint.setCreatorUserId(context.getUserID());
		complaint.setReporterUserId(context.getUserID());
		complaint.setComplaintStateProxyFromId(ComplaintStates.PENDING.toDb());
		
        // Create conversation
        complaint.setConversationId(ConversationManager.getInstance().createInstance().getId());
		
        // Set process metadata
        complaint.setBusinessProcessTypeId(complaintProcess.getProcessTypeID());
        // For AbstractComplaintBusinessProcess this needs init to have been called, or the
        // instance is null.
        complaint.setBusinessProcessInstanceId(complaintProcess.getProcessInstanceID());
        // getComplaintType is called up to three times here. The default implementation runs a new
        // query on each call.
        complaint.setComplaintType(complaintProcess.getComplaintType());
        
        // Create file bundle
        if (complaintProcess.getComplaintType()!=null && complaintProcess.getComplaintType().getFileBundleId()!=null) {
        	// A file bundle is created only when the complaint type exists and defines a bundle
        	// ID.
        	complaint.setFileBundleInstance(FileBundleManager.getInstance().createInstance(complaintProcess.getComplaintType().getFileBundleId()));
        }
        
        // Returns the object given back by insert, not the local instance.
        return Complaint.getDataSetInstance().insert(complaint);
        
	}

}
