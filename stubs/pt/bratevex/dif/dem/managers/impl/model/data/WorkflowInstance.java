/* Stand-in for the framework's WorkflowInstance: one run of a workflow version on a business object: its current state and its conversation; table DIF.WORKFLOWINSTANCE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
@Table(name = "WORKFLOWINSTANCE", schema = "DIF")
public class WorkflowInstance extends AbstractBeanAttributes {

    /** The names of the bean's own attributes. */
    public static class Fields {
        public static List<String> values() {
            return new ArrayList<>(Arrays.asList("id", "businessId", "conversationId", "creatorUserId", "creationDate"));
        }
    }

    /** Attribute names reached through this bean's associations. */
    public static class FKs {
        public Workflow.Path workflow() {
            return new Workflow.Path("workflow.");
        }

        public WorkflowState.Path workflowState() {
            return new WorkflowState.Path("workflowState.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "BUSINESS_ID")
    private String businessId;

    @Column(name = "CONVERSATION_ID")
    private Long conversationId;

    @Column(name = "CREATOR_USER_ID")
    private String creatorUserId;

    @Column(name = "CREATION_DATE")
    private Timestamp creationDate;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_ID")
    private Workflow workflow;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_STATE_ID")
    private WorkflowState workflowState;

    public static IDataSet<WorkflowInstance> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(WorkflowInstance.class);
    }

    public static WorkflowInstance getInstance(Long id) {
        return getInstance(WorkflowInstance.class, id);
    }

    public static FKs FK() {
        return new FKs();
    }

    public Long getWorkflowId() {
        return workflow == null ? null : workflow.getId();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public void setCreatorUserId(String creatorUserId) {
        this.creatorUserId = creatorUserId;
    }

    public Timestamp getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Timestamp creationDate) {
        this.creationDate = creationDate;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    public WorkflowState getWorkflowState() {
        return workflowState;
    }

    public void setWorkflowState(WorkflowState workflowState) {
        this.workflowState = workflowState;
    }
}
