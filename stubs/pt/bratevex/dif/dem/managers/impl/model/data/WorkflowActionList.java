/* Stand-in for the framework's WorkflowActionList: the ordered items a state action runs; table DIF.WORKFLOWACTIONLIST. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "WORKFLOWACTIONLIST", schema = "DIF")
public class WorkflowActionList extends AbstractBeanAttributes {

    /** Attribute names of a WorkflowActionList reached through an association, e.g. "workflowActionList.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public WorkflowActionListItem.Path workflowActionListItems() {
            return new WorkflowActionListItem.Path(prefix + "workflowActionListItems.");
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

    @OneToMany(mappedBy = "workflowActionList")
    private Set<WorkflowActionListItem> workflowActionListItems = new HashSet<>();

    public static IDataSet<WorkflowActionList> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(WorkflowActionList.class);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Set<WorkflowActionListItem> getWorkflowActionListItems() {
        return workflowActionListItems;
    }

    public void setWorkflowActionListItems(Set<WorkflowActionListItem> workflowActionListItems) {
        this.workflowActionListItems = workflowActionListItems;
    }
}
