/* Stand-in for the framework's JasperReportTemplateParam: a parameter of a Jasper report template, read from the report, with its list of values (0 none, 1 a JSON object, 2 an SQL) and default; table DIF.JASPERREPORTTEMPLATEPARAM. */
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
@Table(name = "JASPERREPORTTEMPLATEPARAM", schema = "DIF")
public class JasperReportTemplateParam extends AbstractBeanAttributes {

    /** Attribute paths of a JasperReportTemplateParam and its relations (FK() is the root); toString() gives the relation's path. */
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

    /** The parameter's name in the report. */
    @Column(name = "PARAMETER_ID")
    private String parameterId;

    @Column(name = "PARAMETER_NAME")
    private String parameterName;

    @Column(name = "PARAMETER_OPTIONS_TYPE")
    private Long parameterOptionsType;

    @Column(name = "PARAMETER_OPTIONS_LIST", length = 4000)
    private String parameterOptionsList;

    @Column(name = "PARAMETER_OPTIONS_SQL", length = 4000)
    private String parameterOptionsSql;

    @Column(name = "DEFAULT_VALUE")
    private String defaultValue;

    @Column(name = "IS_ENABLED")
    private Boolean isEnabled;

    public static IDataSet<JasperReportTemplateParam> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(JasperReportTemplateParam.class);
    }

    public static JasperReportTemplateParam getInstance(Long id) {
        return getInstance(JasperReportTemplateParam.class, id);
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

    public String getParameterId() {
        return parameterId;
    }

    public void setParameterId(String parameterId) {
        this.parameterId = parameterId;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public Long getParameterOptionsType() {
        return parameterOptionsType;
    }

    public void setParameterOptionsType(Long parameterOptionsType) {
        this.parameterOptionsType = parameterOptionsType;
    }

    public String getParameterOptionsList() {
        return parameterOptionsList;
    }

    public void setParameterOptionsList(String parameterOptionsList) {
        this.parameterOptionsList = parameterOptionsList;
    }

    public String getParameterOptionsSql() {
        return parameterOptionsSql;
    }

    public void setParameterOptionsSql(String parameterOptionsSql) {
        this.parameterOptionsSql = parameterOptionsSql;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isIsEnabled() {
        return Boolean.TRUE.equals(isEnabled);
    }

    public void setIsEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
