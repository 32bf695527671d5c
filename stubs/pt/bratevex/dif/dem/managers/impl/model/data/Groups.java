/* Stand-in for the framework's Groups: a group of users as the repository refers to it (its ID is the identity manager's group ID); table DIF.GROUPS, one row for each group of the identity manager. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "GROUPS", schema = "DIF")
public class Groups extends AbstractBeanAttributes {

    /** Attribute paths of a group reached through a relation; toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        @Override
        public String toString() {
            return prefix.substring(0, prefix.length() - 1);
        }
    }

    @Id
    @Column(name = "ID")
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public static IDataSet<Groups> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(Groups.class);
    }
}
