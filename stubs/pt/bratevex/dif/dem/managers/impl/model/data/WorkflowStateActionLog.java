/* Stand-in for the framework's WorkflowStateActionLog: the run of a state action (or of one of its items) on an instance: when, by whom, and whether it failed; table DIF.WORKFLOWSTATEACTIONLOG. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "WORKFLOWSTATEACTIONLOG", schema = "DIF")
public class WorkflowStateActionLog extends AbstractBeanAttributes {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "EXECUTION_DATE")
    private Timestamp executionDate;

    @Column(name = "USER_ID")
    private String userId;

    @Column(name = "SUCCESS")
    private Boolean success;

    @Column(name = "MESSAGE")
    private String message;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_INSTANCE_ID")
    private WorkflowInstance workflowInstance;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_STATE_ACTION_ID")
    private WorkflowStateAction workflowStateAction;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_ACTION_LIST_ITEM_ID")
    private WorkflowActionListItem workflowActionListItem;

    public static IDataSet<WorkflowStateActionLog> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(WorkflowStateActionLog.class);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Timestamp getExecutionDate() {
        return executionDate;
    }

    public void setExecutionDate(Timestamp executionDate) {
        this.executionDate = executionDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSuccess() {
        return Boolean.TRUE.equals(success);
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public WorkflowInstance getWorkflowInstance() {
        return workflowInstance;
    }

    public void setWorkflowInstance(WorkflowInstance workflowInstance) {
        this.workflowInstance = workflowInstance;
    }

    public WorkflowStateAction getWorkflowStateAction() {
        return workflowStateAction;
    }

    public void setWorkflowStateAction(WorkflowStateAction workflowStateAction) {
        this.workflowStateAction = workflowStateAction;
    }

    public WorkflowActionListItem getWorkflowActionListItem() {
        return workflowActionListItem;
    }

    public void setWorkflowActionListItem(WorkflowActionListItem workflowActionListItem) {
        this.workflowActionListItem = workflowActionListItem;
    }
}
