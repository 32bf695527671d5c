/* Stand-in for the framework's NewsImportance: an importance level of news; table DIF.NEWSIMPORTANCE. */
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
@Table(name = "NEWSIMPORTANCE", schema = "DIF")
public class NewsImportance extends AbstractBeanAttributes {

    /** Attribute paths of a NewsImportance reached through a relation; toString() gives the relation's path. */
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

    public static IDataSet<NewsImportance> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(NewsImportance.class);
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
