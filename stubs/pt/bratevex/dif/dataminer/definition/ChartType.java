/* Stand-in for the framework's ChartType: the kinds of chart a dashboard series is drawn as. */
package pt.bratevex.dif.dataminer.definition;

public enum ChartType {
    AREA, COLUMN, LINE, PIE
}
