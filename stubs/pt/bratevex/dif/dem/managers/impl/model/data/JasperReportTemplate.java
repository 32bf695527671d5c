/* Stand-in for the framework's JasperReportTemplate: a report template of the Jasper engine; table DIF.JASPERREPORTTEMPLATE (its files and parameters go with it). */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "JASPERREPORTTEMPLATE", schema = "DIF")
public class JasperReportTemplate extends AbstractBeanAttributes {

    /** Attribute paths of a JasperReportTemplate and its relations; toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public JasperReportTemplateFile.Path jasperReportTemplateFiles() {
            return new JasperReportTemplateFile.Path(prefix + "jasperReportTemplateFiles.");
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

    @Column(name = "CONFIG_ID")
    private String configId;

    @Column(name = "BUSINESS_ID")
    private String businessId;

    @Column(name = "NAME")
    private String name;

    @Column(name = "DESCRIPTION")
    private String description;

    /** 1: a template path; 2: files of its own, one of them the main jrxml. */
    @Column(name = "TYPE")
    private Long type;

    @Column(name = "TEMPLATE_PATH")
    private String templatePath;

    @Column(name = "IS_ENABLED")
    private Boolean isEnabled;

    @Column(name = "VERSION")
    private Long version;

    @ManyToOne
    @JoinColumn(name = "JASPER_REPORT_TEMPLATE_FILE_ID")
    private JasperReportTemplateFile jasperReportTemplateFile;

    @OneToMany(mappedBy = "jasperReportTemplate")
    @OnDelete(action = OnDeleteAction.CASCADE)
    private Set<JasperReportTemplateFile> jasperReportTemplateFiles = new HashSet<>();

    @OneToMany(mappedBy = "jasperReportTemplate")
    @OnDelete(action = OnDeleteAction.CASCADE)
    private Set<JasperReportTemplateParam> jasperReportTemplateParams = new HashSet<>();

    public static JasperReportTemplate getInstance(Long id) {
        return getInstance(JasperReportTemplate.class, id);
    }

    public static Path FK() {
        return new Path("");
    }

    public static IDataSet<JasperReportTemplate> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(JasperReportTemplate.class);
    }

    public Long getId() {
        return id;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    public Boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public JasperReportTemplateFile getJasperReportTemplateFile() {
        return jasperReportTemplateFile;
    }

    public void setJasperReportTemplateFile(JasperReportTemplateFile jasperReportTemplateFile) {
        this.jasperReportTemplateFile = jasperReportTemplateFile;
    }

    public Long getJasperReportTemplateFileId() {
        return jasperReportTemplateFile == null ? null : jasperReportTemplateFile.getId();
    }

    public Set<JasperReportTemplateFile> getJasperReportTemplateFiles() {
        return jasperReportTemplateFiles;
    }

    public Set<JasperReportTemplateParam> getJasperReportTemplateParams() {
        return jasperReportTemplateParams;
    }
}
