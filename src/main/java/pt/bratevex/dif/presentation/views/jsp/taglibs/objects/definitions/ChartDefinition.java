package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.chart.ChartDataSeries;

/**
 * A chart as drawn on a page, kept in the session under its id: its data series by name.
 */
public class ChartDefinition {

    private final Map<String, ChartDataSeries> dataSeries = new LinkedHashMap<>();

    public Map<String, ChartDataSeries> getDataSeries() {
        return dataSeries;
    }
}
