/* Stand-in for the framework's WorkflowUserProfile: a profile (kind of participant) of a workflow version, by its profile definition ID; table DIF.WORKFLOWUSERPROFILE. */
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
@Table(name = "WORKFLOWUSERPROFILE", schema = "DIF")
public class WorkflowUserProfile extends AbstractBeanAttributes {

    /** Attribute names of a WorkflowUserProfile reached through an association, e.g. "workflowUserProfile.id". */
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

    @Column(name = "NAME")
    private String name;

    @Column(name = "PROFILE_BUSINESS_ID")
    private String profileBusinessId;

    @ManyToOne
    @JoinColumn(name = "WORKFLOW_ID")
    private Workflow workflow;

    public static IDataSet<WorkflowUserProfile> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(WorkflowUserProfile.class);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileBusinessId() {
        return profileBusinessId;
    }

    public void setProfileBusinessId(String profileBusinessId) {
        this.profileBusinessId = profileBusinessId;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }
}
