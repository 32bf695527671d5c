/* Stand-in for the framework's JasperReportTemplateFile: a file of a Jasper report template (its content a document of the repository); table DIF.JASPERREPORTTEMPLATEFILE. */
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
@Table(name = "JASPERREPORTTEMPLATEFILE", schema = "DIF")
public class JasperReportTemplateFile extends AbstractBeanAttributes {

    /** Attribute paths of a JasperReportTemplateFile and its relations (FK() is the root); toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public JasperReportTemplate.Path jasperReportTemplate() {
            return new JasperReportTemplate.Path(prefix + "jasperReportTemplate.");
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
    @JoinColumn(name = "JASPER_REPORT_TEMPLATE_ID")
    private JasperReportTemplate jasperReportTemplate;

    @Column(name = "DOCUMENT_ID")
    private Long documentId;

    @Column(name = "FILE_NAME")
    private String fileName;

    @Column(name = "FILE_TYPE")
    private String fileType;

    @Column(name = "FILE_SIZE")
    private Long fileSize;

    public static IDataSet<JasperReportTemplateFile> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(JasperReportTemplateFile.class);
    }

    public static JasperReportTemplateFile getInstance(Long id) {
        return getInstance(JasperReportTemplateFile.class, id);
    }

    public static Path FK() {
        return new Path("");
    }

    public Long getId() {
        return id;
    }

    public JasperReportTemplate getJasperReportTemplate() {
        return jasperReportTemplate;
    }

    public void setJasperReportTemplate(JasperReportTemplate jasperReportTemplate) {
        this.jasperReportTemplate = jasperReportTemplate;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }
}
