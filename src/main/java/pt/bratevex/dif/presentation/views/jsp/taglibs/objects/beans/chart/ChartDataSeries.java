package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.chart;

import java.util.LinkedHashMap;

/**
 * A chart's data series: its points, each a key (x) and a value (y), in order.
 */
public class ChartDataSeries extends LinkedHashMap<Object, Object> {

    private static final long serialVersionUID = 1L;
}
