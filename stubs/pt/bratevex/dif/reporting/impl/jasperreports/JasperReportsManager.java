/*
 * Stand-in for the framework's JasperReportsManager: hands the templates to JasperReports. A
 * template's files are written from the document repository to "<folder>/<id>/<version>" (folder:
 * the setting JasperReportsManager.templatesFolder); its main jrxml (or, for type 1, the file or
 * class path resource of its template path) is compiled and filled on the repository's connection.
 */
package pt.bratevex.dif.reporting.impl.jasperreports;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.repo.FileRepositoryService;
import net.sf.jasperreports.repo.RepositoryService;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateFile;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.documents.DocumentResponseReportImpl;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;
import pt.bratevex.utils.reporting.ReportExportFormat;
import pt.bratevex.utils.reporting.exception.ReportingException;

public class JasperReportsManager {

    private static final JasperReportsManager INSTANCE = new JasperReportsManager();

    public static JasperReportsManager getInstance() {
        return INSTANCE;
    }

    public JasperReportTemplate getReportTemplate(Long id) {
        return JasperReportTemplate.getInstance(id);
    }

    public String getTemplatePathWithVersion(JasperReportTemplate template) {
        String folder = ConfigurationsPropertiesImpl.getSetting("JasperReportsManager.templatesFolder");
        return Paths.get(folder == null ? "target/jasperreports" : folder, String.valueOf(template.getId()),
                String.valueOf(template.getVersion() == null ? 0 : template.getVersion())).toString();
    }

    /** Writes the template's files to its folder (those not there yet); false when the folder cannot be made. */
    public boolean createDirectory(JasperReportTemplate template) throws DataSetException, DocumentRepositoryException, IOException {
        File folder = new File(getTemplatePathWithVersion(template));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        for (JasperReportTemplateFile file : JasperReportTemplateFile.getDataSetInstance().query()
                .equals(JasperReportTemplateFile.FK().jasperReportTemplate().ID(), template.getId().toString()).asList()) {
            File target = new File(folder, new File(file.getFileName()).getName());
            if (!target.exists()) {
                Files.write(target.toPath(), DIFIoCRegistry.get(IDocumentRepositoryManager.class).getDocument(file.getDocumentId()).getBytes());
            }
        }
        return true;
    }

    /** The report of the template file, compiled from the folder. */
    public DIFReportJasperImpl createDifReportJasper(String templatePath, JasperReportTemplateFile templateFile) throws ReportingException {
        try {
            String jrxml = new File(templatePath, new File(templateFile.getFileName()).getName()).getPath();
            return new DIFReportJasperImpl(JasperCompileManager.compileReport(jrxml), templatePath);
        } catch (JRException e) {
            throw new ReportingException("Cannot compile " + templateFile.getFileName() + ": " + e.getMessage(), e);
        }
    }

    /** The template's report: from its template path (type 1 with a path), else from its main file. */
    DIFReportJasperImpl getReport(JasperReportTemplate template)
            throws ReportingException, IOException, DocumentRepositoryException, DataSetException {
        if (Long.valueOf(1).equals(template.getType()) && template.getTemplatePath() != null && !template.getTemplatePath().trim().isEmpty()) {
            File file = new File(template.getTemplatePath());
            try (InputStream in = file.isFile() ? Files.newInputStream(file.toPath())
                    : getClass().getClassLoader().getResourceAsStream(template.getTemplatePath())) {
                if (in == null) {
                    throw new ReportingException("No template at " + template.getTemplatePath());
                }
                return new DIFReportJasperImpl(JasperCompileManager.compileReport(in), file.getAbsoluteFile().getParent());
            } catch (JRException e) {
                throw new ReportingException("Cannot compile " + template.getTemplatePath() + ": " + e.getMessage(), e);
            }
        }
        if (template.getJasperReportTemplateFile() == null) {
            throw new ReportingException("The template " + template.getName() + " has no main file");
        }
        if (!createDirectory(template)) {
            throw new ReportingException("Cannot make the folder " + getTemplatePathWithVersion(template));
        }
        return createDifReportJasper(getTemplatePathWithVersion(template), template.getJasperReportTemplateFile());
    }

    /**
     * The template's report filled on the session's connection with the parameters (text values
     * turned into the report's parameter classes: by valueOf(String), dates as dd-MM-yyyy) and exported.
     */
    @SuppressWarnings("deprecation")
    public DocumentResponseReportImpl executeReportToDocumentResponse(JasperReportTemplate template, Session session,
            Map<String, Object> parameters, ReportExportFormat format)
            throws ReportingException, IOException, DocumentRepositoryException, DataSetException {
        DIFReportJasperImpl report = getReport(template);
        Map<String, Object> values = new HashMap<String, Object>(parameters);
        try {
            for (JRParameter parameter : report.getJasperReport().getParameters()) {
                Object value = values.get(parameter.getName());
                if (!parameter.isSystemDefined() && value instanceof String && !parameter.getValueClass().isInstance(value)) {
                    values.put(parameter.getName(), parameter.getValueClass() == java.util.Date.class ? DateUtils.stringToSimpleDate((String) value)
                            : parameter.getValueClass().getMethod("valueOf", String.class).invoke(null, value));
                }
            }
            SimpleJasperReportsContext context = new SimpleJasperReportsContext();
            context.setExtensions(RepositoryService.class, Collections.singletonList(new FileRepositoryService(context, report.getFolder(), true)));
            byte[] pdf = JasperExportManager.exportReportToPdf(
                    JasperFillManager.getInstance(context).fill(report.getJasperReport(), values, session.connection()));
            DocumentResponseReportImpl response = new DocumentResponseReportImpl(template.getName() + ".pdf", "application/pdf");
            response.setData(new java.io.ByteArrayInputStream(pdf));
            return response;
        } catch (JRException | ReflectiveOperationException | java.text.ParseException e) {
            throw new ReportingException("Cannot fill the report " + template.getName() + ": " + e.getMessage(), e);
        }
    }
}
