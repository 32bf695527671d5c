/*
 * A calculated grid field that draws one performance chart per server row, for the chart type it
 * was built with. getValue writes an empty placeholder div for each Server record.
 * getContributions emits the indicator definition plus a page-head JavaScript function, buildChart
 * followed by the type name, that builds an Ext panel and renders it into that div. The panel
 * loads its data from the servermanagerproxy AJAX event that matches the chart type. Both sides
 * must build the same div id, 'chartServer' + server id + enum name, or the chart has nowhere to
 * render.
 */
package pt.bratevex.dif.presentation.entities.system.admin.servers;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.dem.managers.impl.model.data.Server;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.WebUIJavaScriptAPI;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.ScriptletScope;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.IndicatorPanelDefinition;
import pt.bratevex.utils.config.ConfigurationException;

public class ServerChartCalc extends AbstractCalcField {

	public enum ChartType { AVERAGE_REQUEST_PER_MINUTE, RAM, REQUEST_PER_MINUTE }

	/**
	 * Picks the event id, the indicator id and the element and function names used throughout.
	 */
	private ChartType chartType;

	public ServerChartCalc(ChartType chartType) {
		this.chartType = chartType;
	}

	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag,
			                                                String                   calcFieldID) throws ConfigurationException {
		ArrayList<IDocumentContribution> contribs = new ArrayList<IDocumentContribution>();
		try {

			String eventID = null, indicatorID = null;
			// Each event id must equal an @OnAJAX id in ServerManagerProxy, which pairs it with
			// the same indicator id.
			switch(chartType) {
				case RAM:
					eventID = "serverchartram";
					indicatorID = "DIF.BY_MINUTE_RAM";
					break;
				case AVERAGE_REQUEST_PER_MINUTE:
					eventID = "serverchartavgreqmin";
					indicatorID = "DIF.BY_MINUTE_AVERAGE";
					break;
				case REQUEST_PER_MINUTE:
					eventID = "serverchartreqmin";
					indicatorID = "DIF.BY_MINUTE_EXECUTION";
					break;
			}

			IndicatorPanelDefinition
			  indicatorPanel = new IndicatorPanelDefinition(chartType.name());

			indicatorPanel.setManagerID("DIFPerformanceDashBoardManager");
			indicatorPanel.setAreaID("DIF");
			indicatorPanel.setIndicatorID(indicatorID);
			// With RAM this gives createChartserverchartramFunction, the name the generated
			// builder calls below.
			indicatorPanel.setCustomFunctionToCreate("createChart"+eventID+"Function");

			contribs.addAll(WebUIJavaScriptAPI.getDefaultAPI().getAPIImpl().getIndicator(tag, indicatorPanel));

      // Generate a contribution that defines a function building the chart panel for a given serverID

      StringBuffer buffer = new StringBuffer();
      // For RAM this is RAMCompIndicatorDef. The variable is reassigned on every buildChart call,
      // so the name is shared by all rows of one chart type.
      String defID = chartType.name()+"CompIndicatorDef";
      // Create the function that will build the chart panel
      buffer.append("buildChart"+chartType.name()+" = function(serverID,width,height,encodedServerURL) {\n");
			buffer.append(" "+defID+" = createChart"+eventID+"Function(\n");
			// Each row passes its encrypted server URL and id as request parameters, so the proxy
			// can serve the data locally or forward the call.
			buffer.append("      serverID,'ajax/servermanagerproxy/" + eventID + "',\n");
			buffer.append("      {serverURL:encodedServerURL,serverID:serverID});\n");
			buffer.append(" "+defID+".title = null;\n");
			buffer.append(" "+defID+".border = false;\n");
			// Only the first item of the panel definition is marked plainChart.
			buffer.append(" "+defID+".items[0].plainChart = true;\n");
			buffer.append(" "+defID+".width = width;\n");
			buffer.append(" "+defID+".height = height;\n");
			// Must match getValue: server id 7 with RAM renders into chartServer7RAM.
			buffer.append("  "+defID+".renderTo = 'chartServer'+serverID+'"+chartType.name()+"';\n");
			buffer.append("  Ext.create('Ext.panel.Panel', "+defID+");\n");
			buffer.append("};\n");
			JavaScriptDocumentContribution jsdc =new JavaScriptDocumentContribution(
        ScriptletScope.HEAD, buffer.toString()).setUniqueID("chartProcessBuilder"+chartType.name());

  	  contribs.add(jsdc);
		} catch(Exception e) {
			if (e instanceof ConfigurationException)
				throw (ConfigurationException) e;
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			e.printStackTrace();
		}
		return contribs;
	}

	@Override
	public String getOrderByField() {
		// No field is given for sorting by this column.
		return null;
	}

	@Override
	public String getValue(Object            record,
			                   String            calcFieldID) throws ConfigurationException {
		// The record must be a Server; any other type fails this cast with a ClassCastException.
		Server server = (Server) record;
		StringBuffer buffer = new StringBuffer();
		// Identify the serverID of the displayed chart (dont forget the chart type)
		buffer.append("<div id=\"chartServer"+server.getId().toString()+chartType.name()+"\"></div>");
		return buffer.toString();
	}

}
