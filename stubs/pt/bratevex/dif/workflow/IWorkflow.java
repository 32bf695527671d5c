/*
 * Stand-in for the framework's IWorkflow: a workflow bound in IoC (under its binding ID, which is
 * the workflow's ID). It builds its definition, describes its business object, and starts instances.
 */
package pt.bratevex.dif.workflow;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.objects.flow.FlowDescriptor;
import pt.bratevex.dif.rules.objects.rules.RuleGroupDescriptor;
import pt.bratevex.dif.workflow.definition.AbstractProfileDefinition;
import pt.bratevex.dif.workflow.definition.WorkflowDefinition;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;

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

    WorkflowAPIInstance newInstance(WorkflowExecutionContext workflowContext, String businessID) throws DataSetException, WorkflowException;
}
