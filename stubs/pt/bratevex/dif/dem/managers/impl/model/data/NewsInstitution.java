/* Stand-in for the framework's NewsInstitution: an institution that news come from; table DIF.NEWSINSTITUTION. */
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
@Table(name = "NEWSINSTITUTION", schema = "DIF")
public class NewsInstitution extends AbstractBeanAttributes {

    /** Attribute paths of a NewsInstitution reached through a relation; toString() gives the relation's path. */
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
            return prefix.substring(0, prefix.length() - 1);
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "DESCRIPTION")
    private String description;

    public static IDataSet<NewsInstitution> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(NewsInstitution.class);
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
