/*
 * Defines a workflow in which a validator group approves or rejects a repository document. It
 * starts in "EmValidacao" and ends in "Validado" or "Invalidado". The business ID is the
 * document's numeric repository ID, taken from the "documentID" parameter. getDocument backs both
 * the business object and the summary panel. The two profiles used in defineWorkflow are also
 * returned by getProfileDefinitions, where the validator profile is bound to the
 * "DocumentValidators" group.
 */
package pt.bratevex.dif.presentation.workflows;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;
import pt.bratevex.dif.presentation.definitions.SummaryItemDefinition;
import pt.bratevex.dif.presentation.entities.system.document.DocumentPreview;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractInnerDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.workflow.IWorkflowPresentation;
import pt.bratevex.dif.rules.objects.flow.FlowDescriptor;
import pt.bratevex.dif.rules.objects.rules.RuleGroupDescriptor;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.workflow.AbstractWorkflow;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.actions.WorkflowGrantDocumentActionAccess;
import pt.bratevex.dif.workflow.actions.WorkflowUpdateDocumentActionCreationDate;
import pt.bratevex.dif.workflow.definition.AbstractProfileDefinition;
import pt.bratevex.dif.workflow.definition.DIFUserFromGroupProfile;
import pt.bratevex.dif.workflow.definition.ProfileDefinition;
import pt.bratevex.dif.workflow.definition.StateActionDefinition;
import pt.bratevex.dif.workflow.definition.StateDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;
import pt.bratevex.utils.crypto.exeption.CryptoException;
import pt.bratevex.utils.ioc.modules.IoCBindingID;

@IoCBindingID("documentValidation")
public class DocumentValidationWorkflow extends AbstractWorkflow implements IWorkflowPresentation {

	/**
	 * These constants are the state IDs given to the states built in defineWorkflow.
	 */
	public final static String EM_VALIDACAO                            = "EmValidacao";
	public final static String INVALIDADO                              = "Invalidado";
	public final static String VALIDADO                                = "Validado";

	/**
	 * A public mutable static, returned as-is by getCurrentBusinessVersion.
	 */
	public static Long                                                 businessVersion      = 3L;

	public WorkflowDefinition defineWorkflow(WorkflowDefinition workflow) throws WorkflowException {

		//Profiles
		ProfileDefinition creatorProfile = addUserProfile(DocumentCreatorProfile.class, workflow);
		ProfileDefinition validatorProfile = addUserProfile(DIFUserFromGroupProfile.class, workflow);

		//States
		StateDefinition emValidacao = workflow.addStateInitial("Em validação", EM_VALIDACAO);
		StateDefinition validado = workflow.addStateFinal("Validado", VALIDADO, true);
		StateDefinition invalidado = workflow.addStateFinal("Invalidado", INVALIDADO, false);

		//Actions
		StateActionDefinition validar = emValidacao.addAction("Validar", false).bindToProfiles(validatorProfile);
		validar.addItem(WorkflowGrantDocumentActionAccess.class, null, null, null, null, null, true);
		validar.addItem(WorkflowUpdateDocumentActionCreationDate.class, null, null, null, null, null, true);
		validar.addItemNewState(validado);
		validar.addItemSendEmail("Documento validado", "O documento foi validado.").attatchDocument().addTargetProfiles(creatorProfile);

		// Invalidating only changes state and notifies the creator; the access and creation date
		// steps are not run.
		StateActionDefinition invalidar = emValidacao.addAction("Invalidar", true).bindToProfiles(validatorProfile);
		invalidar.addItemNewState(invalidado);
		invalidar.addItemSendEmail("Documento não validado", "O documento foi invalidado.").attatchDocument().addTargetProfiles(creatorProfile);

		// Ties the workflow to the DocumentPreview stage by its simple class name.
		workflow.setStageID(DocumentPreview.class.getSimpleName());

		return workflow;

	}

	@Override
	public String getApplicationID() {
		return "system";
	}

	@Override
	public String getBusinessIDParam() {
		// Names the parameter whose value getDocument parses with Long.parseLong.
		return "documentID";
	}

	@Override
	public IBeanAttributes getBusinessObject(String businessID) throws DataSetException, WorkflowException {

		// A blank ID gives a null document and therefore a null business object; otherwise the
		// document entry is wrapped for attribute access.
		DocumentRepositoryEntry document = getDocument(businessID);

		if(document == null) {
			return null;
		} else {
			return new BeanAttributesWrapperForPojo(document);
		}

	}

	@Override
	public CaseInsensitiveHashMap<Object> getContextParameters(WorkflowAPIInstance query) {

		// No extra context parameters are supplied; the map is always empty.
		CaseInsensitiveHashMap<Object> params = new CaseInsensitiveHashMap<Object>();

		return params;

	}

	@Override
	public Long getCurrentBusinessVersion() {
		return businessVersion;
	}

	@Override
	public String getDescription() {
		return getName();
	}

	@Override
	public String getDirectAccessURL() {
		return null;
	}

	/**
	 * @param businessID
	 *            the document ID
	 * @return the document, or null when no ID is given
	 * @throws WorkflowException
	 *             if the document repository fails
	 */
	private DocumentRepositoryEntry getDocument(String businessID) throws WorkflowException {

		// A blank ID returns null without calling the repository. A non-blank ID that is not
		// numeric throws NumberFormatException, which is not wrapped.
		if(StringUtils.isNotBlank(businessID)) {

			IDocumentRepositoryManager documentRepositoryManager = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);

			try {

				return documentRepositoryManager.getDocument(Long.parseLong(businessID), true);

			} catch (DocumentRepositoryException e) {
				// Repository failures reach callers as WorkflowException.
				throw new WorkflowException(e);
			}

		} else {
			return null;
		}

	}

	@Override
	public List<FlowDescriptor> getFlows() {
		return null;
	}

	@Override
	public List<SummaryItemDefinition> getInstanceSummaryDetails(WorkflowAPIInstance workflowAPIInstance, AbstractInnerDIFTag tag) throws DataSetException, WorkflowException {

		LinkedHashMap<String, String> list = new LinkedHashMap<String, String>();

		// When the document is missing, an empty map still goes to mapToSummaryDetails.
		DocumentRepositoryEntry document = getDocument(workflowAPIInstance.getBusinessID());

		Map<String, String> messages = new HashMap<String, String>();

		if(document != null) {

			// Row labels come from the workflow messages in the tag's language, under the keys
			// "created" and "document".
			messages = WorkflowManager.getMessages(tag.getLanguage());

			StringBuilder b = new StringBuilder();

			b.append("<div class=\"displayinlinetable\">");

			try {
				// The download markup is wrapped in an inline table div; encoding, crypto and
				// framework errors become WorkflowException.
				b.append(AbstractDIFTag.getWebUIHTMLGenerator().getDownload(document, false).toString());
			} catch (UnsupportedEncodingException | CryptoException | InternalFrameworkException e) {
				throw new WorkflowException(e);
			}

			b.append("</div>");

			// The creation row shows the creator ID followed by the creation date in parentheses,
			// or only the date when there is no creator ID. The LinkedHashMap keeps it above the
			// document row.
			list.put(  messages.get("created"),
					StringUtils.isNotBlank(document.getCreatorID()) ?
							document.getCreatorID() + " (" + DateUtils.simpleDateTimeToString(document.getCreationDate()) + ")" :
								DateUtils.simpleDateTimeToString(document.getCreationDate()));
			list.put(messages.get("document"), b.toString());

		}

		return mapToSummaryDetails(list);

	}

	@Override
	public String getName() {
		return "Document validation Workflow";
	}

	@Override
	public Map<String, AbstractProfileDefinition> getProfileDefinitions() {

		Map<String, AbstractProfileDefinition> result = new HashMap<String, AbstractProfileDefinition>();

		result.put(DocumentCreatorProfile.class.getSimpleName(), new DocumentCreatorProfile());
		// The validator profile gets its display label and the "DocumentValidators" group; both
		// entries are keyed by simple class name.
		result.put(DIFUserFromGroupProfile.class.getSimpleName(), new DIFUserFromGroupProfile("Validador do Documento", "DocumentValidators"));

		return result;

	}

	@Override
	public List<RuleGroupDescriptor> getRulesGroups() {
		return null;
	}

}
