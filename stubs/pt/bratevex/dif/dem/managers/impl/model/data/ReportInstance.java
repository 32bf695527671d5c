/* Stand-in for the framework's ReportInstance: a report made from a report template (its areas: ReportInstanceArea); table DIF.REPORTINSTANCE. */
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
@Table(name = "REPORTINSTANCE", schema = "DIF")
public class ReportInstance extends AbstractBeanAttributes {

    /** Attribute paths of a ReportInstance and its relations (FK() is the root); toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public ReportTemplate.Path reportTemplate() {
            return new ReportTemplate.Path(prefix + "reportTemplate.");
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

    @ManyToOne
    @JoinColumn(name = "REPORT_TEMPLATE_ID")
    private ReportTemplate reportTemplate;

    public static IDataSet<ReportInstance> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ReportInstance.class);
    }

    public static Path FK() {
        return new Path("");
    }

    public Long getId() {
        return id;
    }
}
