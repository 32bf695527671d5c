/*
 * Shared base for complaint stages, holding the injected context and messages that both helpers
 * use. handleComplaintActions acts only on PUT requests: it reads an action code and a complaint
 * id from the JSON body and loads the complaint. It applies a take, cancel or solve transition
 * when the user's role and the complaint's state allow it, then returns the reloaded record as the
 * action response. handleComplaintInsertInRequested acts only on POST requests and seeds default
 * values for a new complaint, creating a file bundle instance and a conversation for it.
 */
package pt.bratevex.dif.presentation.entities.system.complaints;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.conversation.ConversationManager;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.managers.impl.model.data.Complaint;
import pt.bratevex.dif.dem.managers.impl.model.data.ComplaintType;
import pt.bratevex.dif.filebundle.FileBundleManager;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.NumericUtils;

/**
 * Suporte aos stages das queixas.
 * 
 */
public class AbstractComplaintStage {

	/**
	 * Filled in by the framework; both helpers read the request, the user and the session from it.
	 */
	@Context
	protected IDIFContext				context;
	@InjectMessages
	protected Map<String, String>		messages;

	/**
	 * Permite processar as acoes se as houver.
	 * 
	 * @param response
	 * @throws DataSetException
	 */
	protected void handleComplaintActions(JSONResponseDataSetGrid<Complaint> response, boolean isBOMode) throws DataSetException {

		// Any other request method, an unknown action code or a disallowed transition changes
		// nothing and sets no action response.
		if (context.getRequest().getRestAction() == RESTAction.PUT) {
			Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(context);
			String action = params.get("action");
			String id = params.get("id");
			String userID = context.getUserID();

			// The complaint is loaded through the same RESTful executor that later builds the
			// response, so id must name an existing record.
			Complaint complaint = response.getRESTfulExecutor().get(id).getData();
			// The requester is the creator; a complaint with no assignee simply gives isAssigned
			// false.
			boolean isRequester = userID.equals(complaint.getCreatorUserId());
			boolean isAssigned = userID.equals(complaint.getAssignmentUserId());

			// Taking is allowed only in BO mode, while pending or, for a user other than the
			// assignee, in progress. The complaint moves to in progress and is assigned to the
			// current user.
			if ("T".equals(action) && isBOMode && (ComplaintStates.PENDING.is(complaint) || (ComplaintStates.IN_PROGRESS.is(complaint) && !isAssigned))) {
				complaint.setAssignmentUserId(userID);
				complaint.setComplaintStateProxyFromId(ComplaintStates.IN_PROGRESS.toDb());
				// update returns the stored record, which replaces the local one so that its id
				// feeds the reload below.
				complaint = Complaint.getDataSetInstance().update(complaint);
				response.setActionResponse(response.getRESTfulExecutor().get(complaint.getId().toString()));
			}
			else
				if ("C".equals(action) && (ComplaintStates.PENDING.is(complaint) || ComplaintStates.IN_PROGRESS.is(complaint)) && (isRequester || (isBOMode && isAssigned))) {
					complaint.setComplaintStateProxyFromId(ComplaintStates.CANCELED.toDb());
					complaint.setCloseDate(new Timestamp(System.currentTimeMillis()));
					complaint = Complaint.getDataSetInstance().update(complaint);
					response.setActionResponse(response.getRESTfulExecutor().get(complaint.getId().toString()));
				}
				else
					if ("S".equals(action) && ((ComplaintStates.PENDING.is(complaint) && isRequester) || (ComplaintStates.IN_PROGRESS.is(complaint) && (isRequester || (isBOMode && isAssigned))))) {
						complaint.setComplaintStateProxyFromId(ComplaintStates.FINISHED.toDb());
						complaint.setCloseDate(new Timestamp(System.currentTimeMillis()));
						complaint = Complaint.getDataSetInstance().update(complaint);
						response.setActionResponse(response.getRESTfulExecutor().get(complaint.getId().toString()));
					}
		}
	}

	/**
	 * Permite definir os valores iniciais de uma qualquer intanciação vinda deste dataset.
	 * 
	 * @param response
	 * @throws DataSetException
	 * @throws WorkflowException
	 */
	protected void handleComplaintInsertInRequested(JSONResponseDataSetGrid<Complaint> response) throws DataSetException, WorkflowException {
		if (context.getRequest().getRestAction() == RESTAction.POST) {
			Map<String, String> params = response.getBeanAttributesFromJSONRequestBody(context);
			// When the type id in the body yields null, no file bundle is created.
			Long tipoID = NumericUtils.toLong(params.get(Complaint.FK().complaintType().ID()));

			if (tipoID != null) {
				ComplaintType tipo = ComplaintType.getInstance(tipoID);
				// A bundle instance is created only when the type has a file bundle id, and the
				// new instance id becomes the default for the record's bundle foreign key.
				if (tipo != null && tipo.getFileBundleId() != null) {
					response.addDefaultValueForNewRecords(Complaint.FK().fileBundleInstance().ID(), FileBundleManager.getInstance().createInstance(tipo.getFileBundleId()).getId());
				}
			}
			// Creator and reporter both default to the session user.
			response.addDefaultValueForNewRecords("creatorUserId", context.getSession().getUser().getID());
			response.addDefaultValueForNewRecords("reporterUserId", context.getSession().getUser().getID());
			response.addDefaultValueForNewRecords("creationDate", DateUtils.dateToTimestampString(new Date()));
			// 1 is PENDING.toDb(), so new complaints start as pending.
			response.addDefaultValueForNewRecords(Complaint.FK().complaintState().ID(), 1L);
			// A new conversation is created on each POST, before the record itself is inserted.
			response.addDefaultValueForNewRecords(Complaint.FK().CONVERSATIONID(), ConversationManager.getInstance().createInstance().getId());
		}
	}

}
