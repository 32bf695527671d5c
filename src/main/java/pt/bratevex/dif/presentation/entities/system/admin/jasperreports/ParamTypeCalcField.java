/*
 * Renders, for each grid row holding a report template parameter, a localized label for its
 * options type followed by an edit link. Labels and link text come from the message map given at
 * construction, and the column sorts by the parameterOptionsType property.
 */
package pt.bratevex.dif.presentation.entities.system.admin.jasperreports;

import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateParam;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

public class ParamTypeCalcField extends AbstractCalcField {

    /** The options types of a parameter: none (a text), a static list and an SQL list. */
    public static final Long TEXT = 0L;
    public static final Long StaticLOV = 1L;
    public static final Long SQL_LOV = 2L;

    private Map<String, String> messages;

    public ParamTypeCalcField(Map<String, String> messages) {
        this.messages = messages;
    }

    @Override
    public String getOrderByField() {
        return "parameterOptionsType";
    }

    @Override
    public String getValue(Object record,
                           String calcFieldID) {
        JasperReportTemplateParam param = (JasperReportTemplateParam) record;
        String result = null;
        // Type 2 gives the SQL list label and type 1 the static list label, while 0, null or any
        // other value falls through to the no-list label.
        if (new Long(2).equals(param.getParameterOptionsType())) {
            result = messages.get("paramTypeSQLLOV");
        } else if (new Long(1).equals(param.getParameterOptionsType())) {
            result = messages.get("paramTypeStaticLOV");
        } else {
            result = messages.get("paramTypeNoLOV");
        }
        // For parameter id 5 this appends a link calling selectParamType(5), and a key missing
        // from the map prints as the text null.
        result = result + " | <a href='javascript:selectParamType(" + param.getId().toString() + ")'>" + messages.get("edit") + "</a>";
        return result;
    }
}
