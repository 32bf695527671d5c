/* Stand-in for the framework's ComplaintState: a state a complaint can be in; table DIF.COMPLAINTSTATE. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "COMPLAINTSTATE", schema = "DIF")
public class ComplaintState extends AbstractBeanAttributes {

    /** The bean's attributes; each gives its attribute name as text. */
    public enum Fields {
        ID("id"), DESCRIPTION("description");

        private final String attribute;

        Fields(String attribute) {
            this.attribute = attribute;
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

    /** Attribute paths reached from a state; toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public String DESCRIPTION() {
            return prefix + "description";
        }

        @Override
        public String toString() {
            return prefix.isEmpty() ? "" : prefix.substring(0, prefix.length() - 1);
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "DESCRIPTION")
    private String description;

    public static IDataSet<ComplaintState> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ComplaintState.class);
    }

    public Long getId() {
        return id;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
