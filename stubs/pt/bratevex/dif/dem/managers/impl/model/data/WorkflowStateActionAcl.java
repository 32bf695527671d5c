/* Stand-in for the framework's WorkflowStateActionAcl: who may run a state action: a profile or one user; table DIF.WORKFLOWSTATEACTIONACL. */
package pt.bratevex.dif.dem.managers.impl.model.data;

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
@Table(name = "WORKFLOWSTATEACTIONACL", schema = "DIF")
public class WorkflowStateActionAcl extends AbstractBeanAttributes {

    /** Attribute names of a WorkflowStateActionAcl reached through an association, e.g. "workflowStateActionAcl.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public WorkflowUserProfile.Path workflowUserProfile() {
            return new WorkflowUserProfile.Path(prefix + "workflowUserProfile.");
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

    @Column(name = "USER_ID")
    private String userId;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_STATE_ACTION_ID")
    private WorkflowStateAction workflowStateAction;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_USER_PROFILE_ID")
    private WorkflowUserProfile workflowUserProfile;

    public static IDataSet<WorkflowStateActionAcl> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(WorkflowStateActionAcl.class);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public WorkflowStateAction getWorkflowStateAction() {
        return workflowStateAction;
    }

    public void setWorkflowStateAction(WorkflowStateAction workflowStateAction) {
        this.workflowStateAction = workflowStateAction;
    }

    public WorkflowUserProfile getWorkflowUserProfile() {
        return workflowUserProfile;
    }

    public void setWorkflowUserProfile(WorkflowUserProfile workflowUserProfile) {
        this.workflowUserProfile = workflowUserProfile;
    }
}
