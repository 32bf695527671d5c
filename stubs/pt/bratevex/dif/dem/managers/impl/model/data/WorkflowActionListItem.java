/* Stand-in for the framework's WorkflowActionListItem: one item of a state action: the IoC ID of the action that runs it, its new state or targets, and its JSON parameters; table DIF.WORKFLOWACTIONLISTITEM. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "WORKFLOWACTIONLISTITEM", schema = "DIF")
public class WorkflowActionListItem extends AbstractBeanAttributes {

    /** Attribute names of a WorkflowActionListItem reached through an association, e.g. "workflowActionListItem.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public WorkflowAliTarget.Path workflowAliTargets() {
            return new WorkflowAliTarget.Path(prefix + "workflowAliTargets.");
        }

        public WorkflowState.Path workflowState() {
            return new WorkflowState.Path(prefix + "workflowState.");
        }

        public String path() {
            return prefix.substring(0, prefix.length() - 1);
        }

        @Override
        public String toString() {
            return path();
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "EXECUTION_ORDER")
    private Long executionOrder;

    @Column(name = "ACTION_TYPE")
    private String actionType;

    @Column(name = "BUSINESS_RULE_EXECUTION_ID")
    private String businessRuleExecutionId;

    @Column(name = "BUSINESS_FLOW_ACTION_ID")
    private String businessFlowActionId;

    @Column(name = "PARAMETERS")
    private String parameters;

    @Column(name = "IS_MANDATORY")
    private Boolean isMandatory;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_ACTION_LIST_ID")
    private WorkflowActionList workflowActionList;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_STATE_ID")
    private WorkflowState workflowState;

    @OneToMany(mappedBy = "workflowActionListItem")
    private Set<WorkflowAliTarget> workflowAliTargets = new HashSet<>();

    public static IDataSet<WorkflowActionListItem> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(WorkflowActionListItem.class);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getExecutionOrder() {
        return executionOrder;
    }

    public void setExecutionOrder(Long executionOrder) {
        this.executionOrder = executionOrder;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getBusinessRuleExecutionId() {
        return businessRuleExecutionId;
    }

    public void setBusinessRuleExecutionId(String businessRuleExecutionId) {
        this.businessRuleExecutionId = businessRuleExecutionId;
    }

    public String getBusinessFlowActionId() {
        return businessFlowActionId;
    }

    public void setBusinessFlowActionId(String businessFlowActionId) {
        this.businessFlowActionId = businessFlowActionId;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public boolean isIsMandatory() {
        return Boolean.TRUE.equals(isMandatory);
    }

    public void setIsMandatory(Boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public WorkflowActionList getWorkflowActionList() {
        return workflowActionList;
    }

    public void setWorkflowActionList(WorkflowActionList workflowActionList) {
        this.workflowActionList = workflowActionList;
    }

    public WorkflowState getWorkflowState() {
        return workflowState;
    }

    public void setWorkflowState(WorkflowState workflowState) {
        this.workflowState = workflowState;
    }

    public Set<WorkflowAliTarget> getWorkflowAliTargets() {
        return workflowAliTargets;
    }

    public void setWorkflowAliTargets(Set<WorkflowAliTarget> workflowAliTargets) {
        this.workflowAliTargets = workflowAliTargets;
    }
}
