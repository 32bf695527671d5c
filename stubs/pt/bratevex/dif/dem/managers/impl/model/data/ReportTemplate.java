/* Stand-in for the framework's ReportTemplate: a template of the report engine; table DIF.REPORTTEMPLATE. */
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
@Table(name = "REPORTTEMPLATE", schema = "DIF")
public class ReportTemplate extends AbstractBeanAttributes {

    /** Attribute paths of a ReportTemplate and its relations; toString() gives the relation's path. */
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
            return prefix.isEmpty() ? "" : prefix.substring(0, prefix.length() - 1);
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    public static IDataSet<ReportTemplate> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ReportTemplate.class);
    }

    public Long getId() {
        return id;
    }
}
