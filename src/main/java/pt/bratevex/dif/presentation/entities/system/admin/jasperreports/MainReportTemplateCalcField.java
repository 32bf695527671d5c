/*
 * Renders, for each grid row holding a Jasper report template file, an HTML checkbox showing
 * whether that row is the main file of the template given at construction. The grid passes the row
 * as record, getValue compares ids, and the checkbox's click handler receives the row's id as
 * mainTemplateFileId.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jasperreports;

import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateFile;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcField;

public class MainReportTemplateCalcField extends AbstractCalcField implements ICalcField {

    private JasperReportTemplate template;

    public MainReportTemplateCalcField(JasperReportTemplate template) {
        this.template = template;
    }

    @Override
    public String getOrderByField() {
        return null;
    }

    @Override
    public String getValue(Object record,
                           String calcFieldID) {
        JasperReportTemplateFile templateFile = (JasperReportTemplateFile) record;
        // A template with no main file gives false instead of a null dereference, and ids are
        // compared with equals, so two distinct Long 7 objects still match.
        boolean isMainTemplateFile = template.getJasperReportTemplateFile() != null && templateFile.getId().equals(template.getJasperReportTemplateFile().getId());
        StringBuffer buffer = new StringBuffer();
        // The main file's box is both checked and disabled, so it cannot be unticked from this
        // row.
        buffer.append("<input type=\"checkbox\" " + (isMainTemplateFile? "checked disabled" : "") + " onclick=\"changeMainTemplateFilefunc({mainTemplateFileId:" + templateFile.getId().toString() + "});\"/>");
        return buffer.toString();
    }
}
