/*
 * Serves as the base admin stage for showing one workflow instance. It exposes getters that a page
 * reads: available action stages, executed stages, a form directory and its tree customizer, and
 * display flags. The instance ID arrives as a request parameter, or from init, which decodes a
 * hashed request parameter into the same field. The instance, its API wrapper, its definition, the
 * action stage IDs and the executed stages are each loaded lazily and kept in fields for the life
 * of the stage object. getFormDirectory and getFormDirectoryCustomizer both build on
 * getExecutedStages, and getFormDirectory also uses getActionStageIDs.
 */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import com.google.common.collect.Multimap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowCustomForm;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowDynamicForm;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateAction;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowStateActionLog;
import pt.bratevex.dif.dem.objects.messages.MessageUtils;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.entities.system.admin.AbstractDIFAdminStage;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.ITreeCardCustomizer;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.dif.presentation.views.jsp.taglibs.workflow.IWorkflowPresentation;
import pt.bratevex.dif.utils.encryption.DIFEncryptator;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.definition.IOnExecuteStageActionForm;
import pt.bratevex.dif.workflow.definition.OnExecuteFormDefinition;
import pt.bratevex.dif.workflow.definition.OnExecuteStageDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowDynamicFormDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowFormToRender;
import pt.bratevex.dif.workflow.definition.WorkflowStageFormDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.exeption.CryptoException;

/**
 * Base class for DIF Admin workflow instance stages
 * 
 * 
 */
public class AbstractWorkflowInstanceStage extends AbstractDIFAdminStage {

    @Parameter
    protected String                                       createInstanceBusinessID;

    @Parameter
    protected String                                       createInstanceForWorkflowUID;

    /**
     * Filled by the first getExecutedStages call and returned unchanged on every later call,
     * whatever its refresh argument.
     */
    protected List<String> 	executedStagesCache = null;
    @InjectMessages
    protected Map<String, String>                          stageMessages;

    /**
     * Workflow Instance ID to be shown in the header
     */
    @Parameter(scope = ParameterScope.GLOBAL_REQUEST)
    protected Long                                         workflowInstanceID;

    /**
     * Lazily built by getActionStageIDs from getActionStages.
     */
    private List<String>                                   actionStageIDs        = null;

    /**
     * Cached API wrapper, created from workflowInstanceID on first use.
     */
    private WorkflowAPIInstance                            workflowAPIInstance   = null;

    private WorkflowDefinition                             workflowDefinition    = null;

    private WorkflowInstance                               workflowInstance      = null;

    /**
     * Returns the IDs for the actionStages
     * 
     * @return
     * @throws Throwable
     */
    public List<String> getActionStageIDs() throws Throwable {
        // Built once. Entries whose getIsDynamicForm is false are cast to OnExecuteStageDefinition
        // for their stage ID, and form-based actions are skipped.
        if (this.actionStageIDs == null) {
            this.actionStageIDs = new ArrayList<String>();
            this.getActionStages()
                    .stream()
                    .filter(actionStage -> !actionStage.getIsDynamicForm())
                    .forEach(
                            actionStage -> this.actionStageIDs
                                    .add(((OnExecuteStageDefinition) actionStage).getStageID()));
        }
        return actionStageIDs;
    }

    /**
     * Returns the available workflow instance action stages to execute
     * 
     * @return
     * @throws Throwable
     */
    public List<IOnExecuteStageActionForm> getActionStages() throws Throwable {
        // Not cached: each call asks the API instance for its available actions again and builds
        // new definition objects.
        ArrayList<IOnExecuteStageActionForm> results = new ArrayList<IOnExecuteStageActionForm>();
        this.getWorkflowAPIInstance()
                .getAvailableActions(new WorkflowExecutionContext(this.context), true)
                .stream()
                .forEach(
                        action -> {
                            WorkflowStateAction actionRecord = action.getStateActionDefinition()
                                    .getStateActionRecord();
                            // A non-blank onExecuteStageId takes precedence over onExecuteFormId.
                            // Actions that have neither are dropped from the result.
                            if (StringUtils.isNotBlank(action.getStateActionDefinition()
                                    .getStateActionRecord()
                                    .getOnExecuteStageId())) {
                                OnExecuteStageDefinition onExecuteStageDefinition = new OnExecuteStageDefinition(
                                        actionRecord, context.getLanguage());
                                // The title is replaced only when both dialogTitle and
                                // dialogTitleEN are non-blank. MessageUtils then picks the text
                                // that suits the context.
                                if (onExecuteStageDefinition.getParameters() != null) {
                                    String title = (String) onExecuteStageDefinition
                                            .getParameters().get("dialogTitle");
                                    String titleEn = (String) onExecuteStageDefinition
                                            .getParameters().get("dialogTitleEN");
                                    if (StringUtils.isNotBlank(title)
                                            && StringUtils.isNotBlank(titleEn)) {
                                        onExecuteStageDefinition.setTitle(MessageUtils
                                                .getTranslation(context, title, titleEn));
                                    }
                                }
                                results.add(onExecuteStageDefinition);
                            }
                            else if (action.getStateActionDefinition().getStateActionRecord()
                                    .getOnExecuteFormId() != null) {
                                OnExecuteFormDefinition onExecuteFormDefinition = new OnExecuteFormDefinition(
                                        actionRecord, context.getLanguage());
                                results.add(onExecuteFormDefinition);
                            }
                        });
        return results;
    }

    public List<String> getExecutedStages(boolean refresh) throws Throwable {
    	// Once set, the cache is returned directly.
    	if(executedStagesCache == null) {
	        List<String> executedStages = new ArrayList<>();
	        // Executed actions are only fetched when the definition has stage forms or dynamic
	        // forms. Otherwise the list stays empty.
	        boolean hasForms = !this.getWorkflowDefinition().getStageForms().isEmpty()
	                || !this.getWorkflowDefinition().getDynamicForms().isEmpty();
	        if (hasForms) {
	            // get executed actions
	            Multimap<WorkflowStateAction, WorkflowStateActionLog> executedActions = WorkflowManager
	                    .getInstance().getExecutedActions(this.getWorkflowInstanceID());
	            // iterate though executed actions to calculated executed
	            // stages
	            executedActions
	                    .keys()
	                    .forEach(
	                            workflowStateAction -> {
	                                // Multimap.keys() yields a key once per log entry, so an
	                                // action run three times appears three times. The contains
	                                // checks keep each stage ID in the list once. For each action
	                                // three IDs are collected: its onExecuteStageId, its own
	                                // stageId and its workflow state's stageId.
	                                if (StringUtils.isNotBlank(workflowStateAction
	                                         .getOnExecuteStageId()) && !executedStages
	                                        .contains(workflowStateAction.getOnExecuteStageId())) {
	                                    executedStages.add(workflowStateAction.getOnExecuteStageId());
	                                }
	                                if (StringUtils.isNotBlank(workflowStateAction.getStageId())
	                                        && !executedStages.contains(workflowStateAction
	                                                .getStageId())) {
	                                    executedStages.add(workflowStateAction.getStageId());
	                                }
	                                if (StringUtils.isNotBlank(workflowStateAction.getWorkflowState()
	                                        .getStageId())
	                                        && !executedStages.contains(workflowStateAction
	                                                .getWorkflowState().getStageId())) {
	                                    executedStages.add(workflowStateAction.getWorkflowState()
	                                            .getStageId());
	                                }
	                            });
	        }
	        
	        // A stage form bound to an executed stage counts its own stage as executed. For
	        // example, a form for stage B bound to A adds B when A is already listed. This is a
	        // single pass in definition order, so C bound to B resolves only if B's form comes
	        // earlier.
	        for (WorkflowStageFormDefinition stageForm : this.getWorkflowDefinition().getStageForms()) {
	            String bindedStageID = ((WorkflowCustomForm)stageForm.getFormRecord()).getBindExecutedToStageId();
	            if ( StringUtils.isNotBlank(bindedStageID) && executedStages.contains(bindedStageID) && !executedStages.contains(((WorkflowCustomForm)stageForm.getFormRecord()).getStageId()))
	                executedStages.add(((WorkflowCustomForm)stageForm.getFormRecord()).getStageId());
	        }
	        // The list built here, empty or not, becomes the cached value.
	        executedStagesCache = executedStages;
    	}
        return executedStagesCache;
    }

    /**
     * Return the Workflow instance form directory
     * 
     * @return
     * @throws Throwable
     */
    public List<WorkflowFormToRender> getFormDirectory() throws Throwable {
        // Stage forms are listed first, then dynamic forms. The implementation may then filter or
        // add entries, and the result is sorted by position.
        List<WorkflowFormToRender> result = new ArrayList<WorkflowFormToRender>();
        List<String> executedStages = this.getExecutedStages(false);
        List<String> diferentBusinessUIDs = new ArrayList<String>();
        WorkflowExecutionContext workflowExecutionContext = new WorkflowExecutionContext(
                this.context);
        CaseInsensitiveHashMap<Object> workflowContextParams = this.getWorkflowAPIInstance()
                .getContextParameters(workflowExecutionContext);
        // Default business ID from the workflow context. Only dynamic forms without their own
        // business ID use it.
        String defaultFormBusinessId = (String) workflowContextParams
                .get("__WorkflowFormBusinessId");
        // build arrays
        for (WorkflowStageFormDefinition stageForm : this.getWorkflowDefinition().getStageForms()) {
            String idToRenderSuffix = "";
            String formBusinessId = ((WorkflowCustomForm) stageForm.getFormRecord()).getBusinessId();
            // parse businessId in case it contains expressions
            if (StringUtils.isNotBlank(formBusinessId)) {
            	// Only values containing "$" are run through the template parser, with the
            	// workflow context parameters as variables.
            	if(formBusinessId.contains("$")) {
            		formBusinessId = TemplateUtils.parseTemplateLineWithStringFromObjects(formBusinessId, workflowContextParams);
            	}
            }
            WorkflowFormToRender form = new WorkflowFormToRender(stageForm, this
                    .getWorkflowInstance().getId(), context, formBusinessId);
            // A form whose stage is among the currently available action stages is marked active.
            if (this.getActionStageIDs().contains(
                    ((WorkflowCustomForm) stageForm.getFormRecord()).getStageId())) {
                form.setIsNowActive(true);
            }
            // A stage form is listed if it is active, is not bound to any stage, has its stage
            // already executed, or the workflow implementation allows it anyway.
            if (form.getIsNowActive()
                    || StringUtils.isBlank(((WorkflowCustomForm) stageForm.getFormRecord())
                            .getBindExecutedToStageId())
                    || executedStages.contains(((WorkflowCustomForm) stageForm.getFormRecord())
                            .getStageId())
                    || this.getWorkflowDefinition()
                            .getWorkflowImplementation()
                            .alwaysAllowFormInDirectory(this.getWorkflowAPIInstance(), stageForm)) {

                // get the form number if any to id
                if (!StringUtils.isBlank(((WorkflowCustomForm) stageForm.getFormRecord())
                        .getBusinessId())) {
                    // The suffix index comes from the raw business ID before template parsing,
                    // turned into a variable name. Forms with business IDs x, y, x get suffixes
                    // _0, _1, _0, so forms sharing a business ID share a suffix.
                    String formIDSuffix = StringUtils
                            .toVariableName(((WorkflowCustomForm) stageForm.getFormRecord())
                                    .getBusinessId());
                    if (!diferentBusinessUIDs.contains(formIDSuffix)) {
                        diferentBusinessUIDs.add(formIDSuffix);
                    }
                    idToRenderSuffix = "_" + Integer.toString(diferentBusinessUIDs
                            .indexOf(formIDSuffix));
                }
                // update id
                form.setId(form.getId() + idToRenderSuffix);
                // add treeitem
                result.add(this.getWorkflowDefinition()
                        .getWorkflowImplementation()
                        .customizeWorkflowFormToRender(this.getWorkflowAPIInstance(),
                                workflowExecutionContext, form));
            }
        }

        // now for dynamic forms
        diferentBusinessUIDs = new ArrayList<String>(); // reset for dymamic
                                                        // forms
        for (WorkflowDynamicFormDefinition dynamicForm : this.getWorkflowDefinition()
                .getDynamicForms()) {
            // The index list was reset just above, so numbering of dynamic forms starts at _0
            // again, independently of stage forms.
            String bindedStageID = ((WorkflowDynamicForm) dynamicForm.getFormRecord())
                    .getBindExecutedToStageId();
            String idToRenderSuffix = "";
            // show
            if (!StringUtils.isBlank(bindedStageID)
                    && (executedStages.contains(bindedStageID))) {

                // Starts from the context default and is overridden by the form's own business ID,
                // parsed if it has "$". The suffix is computed only in that override case.
                String formBusinessId = defaultFormBusinessId;
                if (StringUtils
                        .isNotBlank(((WorkflowDynamicForm) dynamicForm.getFormRecord())
                                .getBusinessId())) {
                    formBusinessId = ((WorkflowDynamicForm) dynamicForm.getFormRecord())
                            .getBusinessId();
                    // check if contains expressions
                    if (formBusinessId.contains("$")) {
                        formBusinessId = TemplateUtils
                                .parseTemplateLineWithStringFromObjects(formBusinessId,
                                		workflowContextParams);
                    }
                    // get the form number if any to id
                    String formIDSuffix = StringUtils
                            .toVariableName(((WorkflowDynamicForm) dynamicForm.getFormRecord())
                                    .getBusinessId());
                    if (!diferentBusinessUIDs.contains(formIDSuffix)) {
                        diferentBusinessUIDs.add(formIDSuffix);
                    }
                    idToRenderSuffix = "_" + Integer.toString(diferentBusinessUIDs
                            .indexOf(formIDSuffix));
                }

                // create form
                WorkflowFormToRender form = new WorkflowFormToRender(dynamicForm, this.context,
                        StringUtils.nvl(formBusinessId, this.getWorkflowInstance().getId()
                                .toString()));
                // suffix id by
                form.setId(form.getId() + idToRenderSuffix);
                // add treeitem
                result.add(this.getWorkflowDefinition()
                        .getWorkflowImplementation()
                        .customizeWorkflowFormToRender(this.getWorkflowAPIInstance(),
                                workflowExecutionContext, form));
            }
        }

        // Allow workflow to filter or incrust forms
        result = this.getWorkflowAPIInstance().getWorkflow().getWorkflowImplementation()
                .validateFormDirectory(this.getWorkflowAPIInstance(), result, this.context);

        // Order comes only from each form's position, not from the order in which the forms were
        // added.
        result.sort((a, b) -> a.getPosition().compareTo(b.getPosition()));
        return result;
    }

    /**
     * Get the customizer to apply icons to formDirectory
     * 
     * @return
     * @throws Throwable
     */
    public ITreeCardCustomizer getFormDirectoryCustomizer() throws Throwable {
        // The executed stages are read once here and captured by the returned lambda, so every
        // item it customizes sees the same list.
        List<String> executedStages = this.getExecutedStages(false);
        return item -> {
            // serverside, case is customized from form list, else, is from
            // directory
            if (item.getCustomAttributes().containsKey("panel")) {
                // if not shown in directory (by executed stage, because it is
                // stage, or business Id, because it is a dynamic form) set
                // forgrpund as disabled and prefix the id with an "disabled"
                // string,
                // so it is not open
                boolean isStageForm = item.getId().contains("formFromStage");
                String stageID = null;
                if (isStageForm) {
                    // Strips the prefix and then the last "_" suffix. For example
                    // "formFromStageA_B_0" gives stage ID "A_B", matching the suffix added in
                    // getFormDirectory.
                    stageID = item.getId().substring("formFromStage".length());
                    int indexUnderscore = stageID.lastIndexOf("_");
                    if (indexUnderscore != -1)
                        stageID = stageID.substring(0, indexUnderscore);
                }
                // && binds tighter than ||, so any dynamic form item is marked completed, and a
                // stage form item only when its stage has executed.
                if (isStageForm && executedStages.contains(stageID)
                        || item.getId().contains("formDynamicFrom")) {
                    item.setCssClass("completedTreeItem");
                } else {
                    // The check for "formDynamicFrom" is repeated here, but a dynamic item never
                    // reaches this branch because the condition above already marked it completed.
                    if (!item.getId().contains("formDynamicFrom")) {
                        item.setCssClass("isDisabled");
                        item.setId("disabled" + item.getId());
                    }
                }
            }
            // The checked exceptions from the implementation call are rethrown as RuntimeException
            // so they can leave the lambda.
            try {
                item = (TreeItemDefinition) this.getWorkflowAPIInstance().getWorkflow()
                        .getWorkflowImplementation()
                        .customizeStageDirectoryItem(this.getWorkflowAPIInstance(),
                                new WorkflowExecutionContext(this.context), item);
            }
            catch (DataSetException | ConfigurationException | WorkflowException
                    | CryptoException | IdentityManagerException e) {
                throw new RuntimeException(e);
            }
            return item;
        };
    }

    /**
     * Check if has action stages
     * 
     * @return
     * @throws Throwable
     */
    public boolean getHasActionStages() throws Throwable {
        // Rebuilds the full action list on each call because getActionStages does not cache.
        return !this.getActionStages().isEmpty();
    }

    /**
     * Check if workflow stage has a defined stage
     * 
     * @return
     * @throws DataSetException
     * @throws WorkflowException
     * @throws ConfigurationException
     * @throws IdentityManagerException
     * @throws CryptoException
     */
    public boolean getHasStage() throws DataSetException, WorkflowException,
            ConfigurationException, IdentityManagerException, CryptoException {
        // Delegates to getStageID, which also prepares details stage access when a stage exists.
        return StringUtils.isNotBlank(this.getStageID());
    }
    
    /**
     * Indicates wether to show formDirectory
     * @return
     * @throws Throwable 
     */
	public boolean getShowFormDirectory() throws Throwable  {
		// Builds the whole form directory, including implementation hooks and sorting, only to
		// test whether it is empty.
		return !this.getFormDirectory().isEmpty();
	}
	
	/**
	 * Indicates wether to show link to workflow instance details
	 * @return
	 * @throws DataSetException
	 * @throws WorkflowException
	 * @throws ConfigurationException
	 * @throws IdentityManagerException
	 */
	public boolean getShowLinkToWorkflowDetails() throws DataSetException, WorkflowException,
            ConfigurationException, IdentityManagerException {
		// Obtains an API instance through WorkflowManager.getWorkflowInstance with the instance's
		// ID, not through the cached workflowAPIInstance field.
		WorkflowAPIInstance instance = WorkflowManager.getInstance().getWorkflowInstance(this.getWorkflowInstance().getId(), this.context);
		return instance.hasStage(new WorkflowExecutionContext(this.context));
	}
	
	/**
	 * Check if messages should be show to the right or bottom
	 * @return
	 * @throws DataSetException
	 * @throws ConfigurationException
	 * @throws WorkflowException
	 * @throws CryptoException
	 */
	public boolean getShowMessagesOnRight() throws DataSetException, ConfigurationException, WorkflowException, CryptoException {
		IWorkflowPresentation workflowPresentation = null;
		// Returns false unless the workflow implementation also implements IWorkflowPresentation.
		if (this.getWorkflowDefinition().getWorkflowImplementation() instanceof IWorkflowPresentation) {
			workflowPresentation = (IWorkflowPresentation) this.getWorkflowDefinition().getWorkflowImplementation();
		}
		return workflowPresentation != null && workflowPresentation.isMessageBoardLargeView(this.getWorkflowAPIInstance(), context);
	}

    /**
     * Get the workflow stageID
     * 
     * @return
     * @throws DataSetException
     * @throws WorkflowException
     * @throws ConfigurationException
     * @throws IdentityManagerException
     * @throws CryptoException
     */
    public String getStageID() throws DataSetException, WorkflowException, ConfigurationException,
            IdentityManagerException, CryptoException {
        // get stageID
        String stageID = this.getWorkflowAPIInstance().getStage(
                new WorkflowExecutionContext(this.context));
        // prepare access to form from context dir
        if (!StringUtils.isBlank(stageID)) {
            // The details access is prepared only when a stage ID exists, so a blank stage ID
            // returns without that call.
            this.getWorkflowAPIInstance().prepareDetailsStageAccess(this.context);
        }
        return stageID;
    }

    public String getStageParameters() throws DataSetException, WorkflowException,
            ConfigurationException, IdentityManagerException, CryptoException {
        // The instance ID is read from the raw "workflowinstanceid" request parameter, not from
        // the field. For example, request value 42 and stage parameters "a=1" give
        // "workFlowInstanceID=42&a=1".
        String parameters = "workFlowInstanceID=" + this.context.getRequest().getParameter(
                "workflowinstanceid");
        String stageParameters = this.getWorkflowAPIInstance().getStageParameters(
                new WorkflowExecutionContext(this.context));
        if (!StringUtils.isBlank(stageParameters)) {
            parameters += "&" + stageParameters;
        }
        return parameters;
    }

    public WorkflowAPIInstance getWorkflowAPIInstance() throws DataSetException,
            WorkflowException, ConfigurationException, CryptoException {
        // Uses whatever workflowInstanceID holds at the first call, including a value decoded by
        // init.
        if (this.workflowAPIInstance == null) {
            this.workflowAPIInstance = WorkflowManager.getInstance().getWorkflowInstanceInContext(
                    this.workflowInstanceID, this.context);
        }
        return this.workflowAPIInstance;
    }

    public WorkflowDefinition getWorkflowDefinition() throws DataSetException,
            WorkflowException, ConfigurationException {
        if (this.workflowDefinition == null) {
            // Looks the definition up by the instance's workflow ID, with false as the second
            // argument. It needs getWorkflowInstance to resolve first.
            this.workflowDefinition = WorkflowManager.getInstance().getWorkflowDefinition(
                    getWorkflowInstance().getWorkflowId(), false);
        }
        return this.workflowDefinition;
    }

    /**
     * Returns the workflow instance
     * 
     * @return
     */
    public WorkflowInstance getWorkflowInstance() {
        if (this.workflowInstance == null) {
            // Loaded by workflowInstanceID and then kept. A later change to the ID field does not
            // reload it.
            this.workflowInstance = WorkflowInstance.getInstance(this.workflowInstanceID);
        }
        return this.workflowInstance;
    }

    /**
     * Gets the workflow instance id
     * 
     * @return
     * @throws DataSetException
     * @throws ConfigurationException
     * @throws WorkflowException
     * @throws CryptoException
     */
    private Long getWorkflowInstanceID() throws DataSetException, ConfigurationException,
            WorkflowException, CryptoException {
        // The injected or decoded field wins. Otherwise the ID is taken from the loaded instance
        // record, provided the API instance lookup returned non-null.
        if (this.workflowInstanceID != null) {
            return this.workflowInstanceID;
        }
        else if (this.getWorkflowAPIInstance() != null) {
            return this.getWorkflowInstance().getId();
        }
        return null;
    }

    /**
     * Init method that can be overrided
     * 
     * @throws CryptoException
     * @throws UnsupportedEncodingException
     */ 
    @Init
    public void init() throws UnsupportedEncodingException, CryptoException {
        // check if request contains workflowinstanceidhash
        String workflowInstanceIdHash = StringUtils.toStringOrNull(this.context.getRequest()
                .getParameter("workflowinstanceidhash"));
        // A non-blank hash parameter overrides any injected workflowInstanceID. Long.valueOf
        // throws NumberFormatException if the decoded text is not a whole number.
        if (StringUtils.isNotBlank(workflowInstanceIdHash)) {
            workflowInstanceID = Long.valueOf(DIFEncryptator.decodeToString(workflowInstanceIdHash,
                    true));
        }
    }

}
