/* Stand-in for the framework's indicator series: one series of an indicator's chart (its chart type, unit name and description, and the data field it plots). */
package pt.bratevex.dif.dataminer.definition;

public class IndicatorSeries {

    private final ChartType chartType;
    private final String unitName;
    private final String unitDescription;
    private final String valueField;

    public IndicatorSeries(ChartType chartType, String unitName, String unitDescription, String valueField) {
        this.chartType = chartType;
        this.unitName = unitName;
        this.unitDescription = unitDescription;
        this.valueField = valueField;
    }

    public ChartType getChartType() {
        return chartType;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUnitDescription() {
        return unitDescription;
    }

    public String getValueField() {
        return valueField;
    }
}
