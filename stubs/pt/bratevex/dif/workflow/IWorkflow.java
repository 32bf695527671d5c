/*
 * Stand-in for the framework's IWorkflow: a workflow bound in IoC (under its binding ID, which is
 * the workflow's ID). It builds its definition, describes its business object, starts instances,
 * and may adjust how its instances' forms and directory are shown.
 */
package pt.bratevex.dif.workflow;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.objects.flow.FlowDescriptor;
import pt.bratevex.dif.rules.objects.rules.RuleGroupDescriptor;
import pt.bratevex.dif.workflow.definition.AbstractProfileDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowFormToRender;
import pt.bratevex.dif.workflow.definition.WorkflowStageFormDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.exeption.CryptoException;

public interface IWorkflow {

    WorkflowDefinition defineWorkflow(WorkflowDefinition workflow) throws WorkflowException;

    String getApplicationID();

    String getBusinessIDParam();

    IBeanAttributes getBusinessObject(String businessID) throws DataSetException, WorkflowException;

    CaseInsensitiveHashMap<Object> getContextParameters(WorkflowAPIInstance query);

    Long getCurrentBusinessVersion();

    String getDescription();

    String getDirectAccessURL();

    List<FlowDescriptor> getFlows();

    String getName();

    Map<String, AbstractProfileDefinition> getProfileDefinitions();

    List<RuleGroupDescriptor> getRulesGroups();

    /** The definition of the workflow's active (registered) version. */
    WorkflowDefinition getActiveDefinition() throws WorkflowException, DataSetException, ConfigurationException;

    WorkflowAPIInstance newInstance(WorkflowExecutionContext workflowContext, String businessID) throws DataSetException, WorkflowException, ConfigurationException;

    /** Starts an instance; with withConversation it gets a conversation for its messages. */
    WorkflowAPIInstance newInstance(WorkflowExecutionContext workflowContext, String businessID, boolean withConversation)
            throws DataSetException, WorkflowException, ConfigurationException;

    boolean alwaysAllowFormInDirectory(WorkflowAPIInstance workflowAPIInstance, WorkflowStageFormDefinition stageForm);

    WorkflowFormToRender customizeWorkflowFormToRender(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowContext,
            WorkflowFormToRender form);

    List<WorkflowFormToRender> validateFormDirectory(WorkflowAPIInstance workflowAPIInstance, List<WorkflowFormToRender> forms, IDIFContext context);

    /** The item of the instance's stage directory, as the workflow wants it shown. */
    Object customizeStageDirectoryItem(WorkflowAPIInstance workflowAPIInstance, WorkflowExecutionContext workflowContext, Object item)
            throws DataSetException, ConfigurationException, WorkflowException, CryptoException, IdentityManagerException;
}
