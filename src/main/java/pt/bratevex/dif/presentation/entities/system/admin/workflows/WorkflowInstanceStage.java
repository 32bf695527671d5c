/*
 * Admin stage that shows one workflow instance, optionally creating it first, and lets messages be
 * added to the instance's conversation. execute either creates an instance for the inherited
 * createInstanceForWorkflowUID, redirecting to the workflow's creation stage when one is
 * configured, or processes workflow actions and flags whether messages may be added. When the
 * instance is shown, it sets the page title. The "profilesForMessage" combo lists the workflow's
 * profiles, and the newConversationMessageForm submit stores the message, and any attached
 * document, in the instance's conversation.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.conversation.ConversationManager;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.managers.impl.model.data.ConversationMessage;
import pt.bratevex.dif.dem.objects.messages.MessageUtils;
import pt.bratevex.dif.dem.objects.parameters.types.StringArray;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.workflow.IWorkflowPresentation;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.workflow.IWorkflow;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.definition.ProfileDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowDoesNotExistException;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.CommonUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.exeption.CryptoException;

@StageDefinition (
		id = "WorkflowInstanceStage",
		name = "Workflow Editor",
		service = "WorkflowsService"
)
@View (
		target = "internal/admin/WorkflowInstanceStage.jsp"
)
@DispatcherMode(
		authenticate = true,
		authorize = false
)
public class WorkflowInstanceStage extends AbstractWorkflowInstanceStage {

	// Sent with the message as a comma-separated string, or as null when empty; the rule on
	// newMessageIsPrivate makes this field dependent on that flag being true.
	@Parameter(linkToForm = "newConversationMessageForm")
	protected StringArray		  						  newMessageACL;

	// Defaults to false; its rule makes both translation fields dependent on it being true.
	@Parameter(linkToForm = "newConversationMessageForm", defaultValue = "false")
	@Rule(ruleId = "dependent", parameters = "newMessageTranslateTitle,newMessageTranslateDetails", value = "true")
	protected Boolean 									  newMessageAllowTranslation;

	@Parameter(linkToForm = "newConversationMessageForm")
	protected Date								  						  newMessageDate;

	@Parameter(linkToForm = "newConversationMessageForm")
	protected String								  						  newMessageDetails;

	// Uploaded document; on submit, it is stored in the document repository before the message,
	// and the stored entry's id goes on the message.
	@Parameter(linkToForm = "newConversationMessageForm")
	protected DocumentRepositoryEntry			  						  newMessageDocument;

	@Parameter(linkToForm = "newConversationMessageForm", defaultValue = "false")
	@Rule(ruleId = "dependent", parameters = "newMessageACL", value = "true")
	protected Boolean 	  					  							  newMessageIsPrivate;

	@Parameter(linkToForm = "newConversationMessageForm", defaultValue = "false")
	protected Boolean 	  					  							  newMessageIsSystem;

	// The only field of the form that the constraints require.
	@Parameter(linkToForm = "newConversationMessageForm", constraints = "required")
	protected String								  						  newMessageTitle;

	@Parameter(linkToForm = "newConversationMessageForm")
	protected String								  						  newMessageTranslateDetails;

	@Parameter(linkToForm = "newConversationMessageForm")
	protected String								  						  newMessageTranslateTitle;

	@Execute
	public void execute() throws Throwable {

		// Decides whether the title is set; it ends false only when the request is redirected to a
		// creation stage.
		boolean gotoShowInstance = true;

		// A non-blank UID means creation mode; otherwise the existing instance is shown.
		if (StringUtils.isNotBlank(createInstanceForWorkflowUID)) {
			gotoShowInstance = false;
			IWorkflow workflow = WorkflowManager.getInstance().getWorkflow(createInstanceForWorkflowUID);
			if (workflow == null) {
				// An unknown workflow UID is raised as an error rather than rendering an empty
				// page.
				throw new WorkflowDoesNotExistException(createInstanceForWorkflowUID);
			}
			String creationStageID = workflow.getActiveDefinition().getWorkflowDatabaseRecord().getOnCreateStageId();
			if (StringUtils.isNotBlank(creationStageID)) {
				// Passes the UID and business ID as workflowUIDParam and workflowBusinessIDParam,
				// so the creation stage receives them; this stage sets no title in this case.
				context.redirectTo(creationStageID, new String[]{ "workflowUIDParam", createInstanceForWorkflowUID, "workflowBusinessIDParam", createInstanceBusinessID });
			} else {
				WorkflowAPIInstance workflowNewInstance = workflow.newInstance(new WorkflowExecutionContext(context), createInstanceBusinessID, true);
				gotoShowInstance = true;
				// The new ID is kept in the field as well as in the request parameters below.
				workflowInstanceID = workflowNewInstance.getWorkflowInstanceID();

				// Replace the creation parameters with the new instance so the page shows it
				context.getRequest().getParameters().remove("createInstanceForWorkflowUID");
				context.getRequest().getParameters().remove("createInstanceBusinessID");
				context.getRequest().addParameter("workflowInstanceID", workflowInstanceID);
			}
		} else {
			// Runs before canAddMessage is computed, so the flag is taken after this request's
			// workflow actions have been processed.
			WorkflowManager.getInstance().processWorkflowActions(context);

			// The cast requires the workflow implementation to implement IWorkflowPresentation;
			// otherwise a ClassCastException is thrown.
			IWorkflowPresentation workflowPresentation = (IWorkflowPresentation)getWorkflowDefinition().getWorkflowImplementation();
			// Exposed to the view as the stage result "canAddMessage".
			context.addStageResult("canAddMessage", workflowPresentation.isMessageBoardAllowMessaging(getWorkflowAPIInstance(), context));
		}

		if (gotoShowInstance) {
			// The title is the workflow name, translated through its name translation.
			String title = MessageUtils.getTranslation(context, getWorkflowDefinition().getWorkflowDatabaseRecord().getName(), getWorkflowDefinition().getWorkflowDatabaseRecord().getNameTranslation());
			// Appends " | " and a refresh link that calls refreshDIFPage(), with the "refresh"
			// message as text and title and the font65 class.
			title += " | " + TagLibUtils.getLink("refreshDIFPage();", "refreshPage", "(" + messages.get("refresh") + ")", messages.get("refresh"), "class=\"font65\"", null, true);

			stageMessages.put("title", title);
		}
	}

	@OnAJAX("profilesForMessage")
	public IJSONResponse getProfilesForMessages() throws DataSetException, ConfigurationException, WorkflowException {
		// LinkedHashMap keeps the profiles in definition order; a repeated business ID overwrites
		// the earlier name but keeps its first position.
		Map<String, String> map = new LinkedHashMap<>();

		for (ProfileDefinition profile : getWorkflowDefinition().getProfiles())
			map.put(profile.getProfileRecord().getProfileBusinessId(), profile.getProfileRecord().getName());

		JSONResponseComboBox response = new JSONResponseComboBox();
		response.setRecords(map);
		return response;
	}

	@OnAJAXSubmit("newConversationMessageForm")
	public boolean insertMessageformSubmit() throws DataSetException, ConfigurationException, WorkflowException, CryptoException, DocumentRepositoryException {

		// Without a conversation on the instance record, nothing is stored and the submit returns
		// false.
		Long conversationID = getWorkflowAPIInstance().getWorkflowInstanceRecord().getConversationId();

		if (conversationID != null) {
			WorkflowExecutionContext workflowExecutionContext = new WorkflowExecutionContext(context);

			// The document is stored first so that its repository id can be given to the message;
			// its name is set from the file name before storing.
			if (newMessageDocument != null) {
				newMessageDocument.setName(newMessageDocument.getFileName());
				// The returned entry replaces the field, so the getId call below reads the stored
				// entry.
				newMessageDocument = ((IDocumentRepositoryManager)DIFIoCRegistry.get(IDocumentRepositoryManager.class)).addDocument(newMessageDocument, context);
			}

			// The message date is chosen by CommonUtils.nvl between the form date and the current
			// time; the ACL goes as a comma-separated string.
			ConversationMessage message = ConversationManager.getInstance().addOldMessage(context, conversationID, null,
					newMessageTitle,
					newMessageTranslateTitle,
					newMessageDetails,
					newMessageTranslateDetails,
					null,
					workflowExecutionContext.getParsedUserDescription(), newMessageIsPrivate, newMessageIsSystem,
					newMessageDocument == null ? null : newMessageDocument.getId(),
					newMessageACL == null ? null : newMessageACL.getAsCommaSeparatedString(),
							(Date)CommonUtils.nvl(new Date[] { newMessageDate, new Date() }));

			// Success means addOldMessage returned a message.
			return message != null;
		}

		return false;
	}

}
