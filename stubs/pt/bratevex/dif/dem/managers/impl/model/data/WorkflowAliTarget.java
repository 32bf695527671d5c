/* Stand-in for the framework's WorkflowAliTarget: a profile an action item (an e-mail) is addressed to; table DIF.WORKFLOWALITARGET. */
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
@Table(name = "WORKFLOWALITARGET", schema = "DIF")
public class WorkflowAliTarget extends AbstractBeanAttributes {

    /** Attribute names of a WorkflowAliTarget reached through an association, e.g. "workflowAliTarget.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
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

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_ACTION_LIST_ITEM_ID")
    private WorkflowActionListItem workflowActionListItem;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_USER_PROFILE_ID")
    private WorkflowUserProfile workflowUserProfile;

    public static IDataSet<WorkflowAliTarget> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(WorkflowAliTarget.class);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public WorkflowActionListItem getWorkflowActionListItem() {
        return workflowActionListItem;
    }

    public void setWorkflowActionListItem(WorkflowActionListItem workflowActionListItem) {
        this.workflowActionListItem = workflowActionListItem;
    }

    public WorkflowUserProfile getWorkflowUserProfile() {
        return workflowUserProfile;
    }

    public void setWorkflowUserProfile(WorkflowUserProfile workflowUserProfile) {
        this.workflowUserProfile = workflowUserProfile;
    }
}
