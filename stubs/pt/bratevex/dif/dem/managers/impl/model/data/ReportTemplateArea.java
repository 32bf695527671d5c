/* Stand-in for the framework's ReportTemplateArea: an area of a report template (HTML, FreeMarker or chart) and its content; table DIF.REPORTTEMPLATEAREA. */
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
@Table(name = "REPORTTEMPLATEAREA", schema = "DIF")
public class ReportTemplateArea extends AbstractBeanAttributes {

    /** Attribute paths of a ReportTemplateArea and its relations (FK() is the root); toString() gives the relation's path. */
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

    @Column(name = "TITLE")
    private String title;

    @Column(name = "TYPE")
    private String type;

    @Column(name = "CONTENT", length = 4000)
    private String content;

    public static IDataSet<ReportTemplateArea> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ReportTemplateArea.class);
    }

    public static Path FK() {
        return new Path("");
    }

    public Long getId() {
        return id;
    }

    public ReportTemplate getReportTemplate() {
        return reportTemplate;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
