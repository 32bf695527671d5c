package pt.bratevex.dif.presentation.views.jsp.objects;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.ScriptletScope;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.IndicatorPanelDefinition;

/**
 * Writes the JavaScript of the web UI's components (Ext JS definitions).
 */
public class WebUIJavaScriptAPI {

    private static final WebUIJavaScriptAPI DEFAULT_API = new WebUIJavaScriptAPI();

    public static WebUIJavaScriptAPI getDefaultAPI() {
        return DEFAULT_API;
    }

    /** @return the implementation of the API that the pages use */
    public WebUIJavaScriptAPI getAPIImpl() {
        return this;
    }

    /**
     * The script that defines the panel's function: given an id, the URL of the indicator's data and
     * the request's parameters, it returns the definition of a panel whose first item is the chart.
     */
    public List<IDocumentContribution> getIndicator(IDIF2TagExecutionContext tag, IndicatorPanelDefinition panel) {
        String function = panel.getCustomFunctionToCreate() != null ? panel.getCustomFunctionToCreate() : "create" + panel.getId() + "Indicator";
        StringBuilder script = new StringBuilder();
        script.append(function).append(" = function(id, url, params) {\n");
        script.append("  return {id: 'indicator' + id, title: '").append(js(panel.getIndicatorID())).append("', layout: 'fit', items: [{\n");
        script.append("    xtype: 'chart', managerID: '").append(js(panel.getManagerID())).append("', areaID: '").append(js(panel.getAreaID()))
                .append("', indicatorID: '").append(js(panel.getIndicatorID())).append("',\n");
        script.append("    store: {autoLoad: true, proxy: {type: 'ajax', url: url, extraParams: params, reader: {type: 'json', root: 'result'}}}\n");
        script.append("  }]};\n};\n");

        List<IDocumentContribution> contributions = new ArrayList<IDocumentContribution>();
        contributions.add(new JavaScriptDocumentContribution(ScriptletScope.HEAD, script.toString()).setUniqueID("indicator" + function));
        return contributions;
    }

    private static String js(String text) {
        return text == null ? "" : StringEscapeUtils.escapeJavaScript(text);
    }
}
