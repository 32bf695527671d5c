/* Stand-in for the framework's ReportInstanceArea: the content of a report instance for one area of its template; table DIF.REPORTINSTANCEAREA. */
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
@Table(name = "REPORTINSTANCEAREA", schema = "DIF")
public class ReportInstanceArea extends AbstractBeanAttributes {

    /** Attribute paths of a ReportInstanceArea and its relations (FK() is the root); toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public ReportInstance.Path reportInstance() {
            return new ReportInstance.Path(prefix + "reportInstance.");
        }

        public ReportTemplateArea.Path reportTemplateArea() {
            return new ReportTemplateArea.Path(prefix + "reportTemplateArea.");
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
    @JoinColumn(name = "REPORT_INSTANCE_ID")
    private ReportInstance reportInstance;

    @ManyToOne
    @JoinColumn(name = "REPORT_TEMPLATE_AREA_ID")
    private ReportTemplateArea reportTemplateArea;

    @Column(name = "CONTENT", length = 4000)
    private String content;

    public static IDataSet<ReportInstanceArea> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ReportInstanceArea.class);
    }

    public static Path FK() {
        return new Path("");
    }

    public Long getId() {
        return id;
    }

    public void setReportInstance(ReportInstance reportInstance) {
        this.reportInstance = reportInstance;
    }

    public void setReportTemplateArea(ReportTemplateArea reportTemplateArea) {
        this.reportTemplateArea = reportTemplateArea;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
