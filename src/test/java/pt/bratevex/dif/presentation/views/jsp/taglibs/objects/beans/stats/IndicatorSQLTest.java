/*
 * Runs a SQL indicator over system_range(1, 5) and checks how a filter enters its query and how
 * edited values rebuild it. The indicator helper adds a TEXT filter minimum with template "and x
 * >= ?" and default 4. The json helper renders the result entry of getData's response. The tests
 * cover the default, a given value, an empty value, the top-records limit, and a setValues call
 * that replaces the query and series but keeps the id.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import pt.bratevex.dif.dataminer.definition.ChartType;
import pt.bratevex.dif.dataminer.definition.Filter;
import pt.bratevex.dif.dataminer.definition.FilterType;
import pt.bratevex.dif.presentation.RunnerTestSupport;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

public class IndicatorSQLTest extends RunnerTestSupport {

    /**
     * The :minimum inside the quoted literal stays text, so ':minimum' <> 'x' is true; the bare
     * :minimum is replaced by the filter's template with the value bound to its ?.
     */
    private static final String SQL = "select x \"id\", x \"key\", 'n:' || x \"desc\", x * 10 \"value\" from system_range(1, 5)"
            + " where ':minimum' <> 'x' :minimum order by x desc";

    private IndicatorSQL indicator() {
        IndicatorSQL indicator = new IndicatorSQL("a.custom.2", "Test", null, SQL);
        indicator.getFilters().add(new Filter("minimum", FilterType.TEXT, "Minimum", "and x >= ?", "4"));
        return indicator;
    }

    private static String json(AbstractIndicator indicator, Map<String, Object> parameters) throws Exception {
        return IJSONResponse.toJSON(indicator.getData(null, parameters).getResponse(null).get("result"));
    }

    @Test
    public void filtersPutTheirTemplateWithTheValueBoundOutsideQuotedLiterals() throws Exception {
        // With no parameters the default 4 gives x >= 4, so rows 5 and 4 come back in descending
        // order, each with value x * 10.
        assertEquals("[{\"id\":5,\"key\":5,\"desc\":\"n:5\",\"value\":50},{\"id\":4,\"key\":4,\"desc\":\"n:4\",\"value\":40}]",
                json(indicator(), null));
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("minimum", "2");
        IndicatorSQL indicator = indicator();
        // Minimum 2 matches 5 down to 2, and the limit of 3 keeps 5, 4, 3.
        indicator.setLimitTopRecords(3);
        assertEquals("[5, 4, 3]", indicator.getData(null, parameters).getRawData(null).getResults().stream()
                .map(row -> ((pt.bratevex.dif.model.sql.GenericBeanAttributes) row).getAttribute("id")).toList().toString());
        parameters.put("minimum", "");
        // An empty minimum adds no condition, so all five rows come back.
        assertEquals(5, indicator().getData(null, parameters).getRawData(null).getResults().size());
    }

    @Test
    public void editedValuesSetTheQueryAndRebuildTheSeries() throws Exception {
        IndicatorSQL indicator = indicator();
        indicator.addSeries(ChartType.COLUMN, "Total", "Total");
        Map<String, String> values = new HashMap<>();
        values.put("id", "other");
        values.put("querySQL", "select 1 \"id\", 2 \"key\", 3 \"desc\", 4 \"value\", 5 \"value2\" from dual");
        values.put("chartTypes", "LINE,PIE");
        values.put("unitNames", "A,B");
        values.put("legend", "true");
        values.put("limitTopRecords", "");
        indicator.setValues(values);
        assertEquals("a.custom.2", indicator.getId());
        // The id stays a.custom.2 although other was sent; Total from the earlier series is
        // followed by an empty description, and the new query's value columns give value,value2.
        assertEquals("LINE,PIE|A,B|Total,|value,value2", indicator.getChartTypes() + "|" + indicator.getUnitNames() + "|"
                + indicator.getUnitDescriptions() + "|" + indicator.getValueFields());
        assertEquals("[{\"id\":1,\"key\":2,\"desc\":3,\"value\":4,\"value2\":5}]", json(indicator, null));
    }
}
