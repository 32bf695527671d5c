/* Stand-in for the framework's JasperReportTemplateManager: the configuration ID of the templates, and a template's parameters read again from its report. */
package pt.bratevex.dif.reporting.impl.jasperreports;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRParameter;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateParam;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.reporting.exception.ReportingException;

public final class JasperReportTemplateManager {

    private JasperReportTemplateManager() {
    }

    /** The configuration ID of this installation (the configurations' general prefix). */
    public static String getConfigID() {
        return DIFIoCRegistry.get(IConfigurations.class).getGeneralPrefix();
    }

    public static void resetParametersForReport(JasperReportTemplate template)
            throws ReportingException, IOException, DocumentRepositoryException, DataSetException {
        resetParametersForReport(JasperReportsManager.getInstance().getReport(template), template);
    }

    /**
     * Makes the template's parameters those of the report (not the engine's own): new ones are
     * added enabled, without a list of values or default (the report's own default applies), those
     * kept keep their settings, the others go.
     */
    public static void resetParametersForReport(DIFReportJasperImpl report, JasperReportTemplate template) throws DataSetException {
        Map<String, JasperReportTemplateParam> stored = new HashMap<String, JasperReportTemplateParam>();
        List<JasperReportTemplateParam> params = JasperReportTemplateParam.getDataSetInstance().query()
                .equals(JasperReportTemplateParam.FK().jasperReportTemplate().ID(), template.getId().toString()).asList();
        for (JasperReportTemplateParam param : params) {
            stored.put(param.getParameterId(), param);
        }
        for (JRParameter parameter : report.getJasperReport().getParameters()) {
            if (!parameter.isSystemDefined() && stored.remove(parameter.getName()) == null) {
                JasperReportTemplateParam param = new JasperReportTemplateParam();
                param.setJasperReportTemplate(template);
                param.setParameterId(parameter.getName());
                param.setParameterName(parameter.getDescription() == null ? parameter.getName() : parameter.getDescription());
                param.setParameterOptionsType(0L);
                param.setIsEnabled(true);
                JasperReportTemplateParam.getDataSetInstance().insert(param);
            }
        }
        for (JasperReportTemplateParam gone : stored.values()) {
            JasperReportTemplateParam.getDataSetInstance().delete(gone.getId().toString());
        }
    }
}
