/*
 * Builds and runs the indicator's query on each getData call. The query text is rewritten filter
 * by filter while its bind values are gathered in order, then run as a prepared statement on the
 * repository session's connection, and each row becomes a record keyed by column label. The
 * records, with every column but id as a field, go back as a grid answer; setValues can replace
 * querySQL and dataSourceDescription, as fields of the runtime class.
 */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.stats;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dataminer.definition.Filter;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.presentation.ajax.IJSONRawResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseGrid;

/**
 * An indicator whose records are the rows of an SQL query on the repository (columns id, key,
 * desc and the value fields). Each ":filterID" of the query outside quoted literals stands for the
 * filter's SQL template, whose "?" is bound to the filter's value (the one given, else the request's,
 * else the filter's default), and is left out when the filter has no value.
 */
public class IndicatorSQL extends AbstractIndicator {

    /**
     * Quoted literals are matched as a whole, so a colon inside one, as in 'a:b', is not taken for
     * a filter; group 1 holds the filter id only when the match is a filter marker.
     */
    private static final Pattern LITERAL_OR_FILTER = Pattern.compile("'[^']*'|:([a-zA-Z0-9_-]+)");

    private String dataSourceDescription;
    private String querySQL;

    public IndicatorSQL() {
        // Both constructors make the indicator editable, so hasEditAccessToIndicator can grant
        // editing to admin profiles.
        setEditable(true);
    }

    public IndicatorSQL(String id, String title, String dataSourceDescription, String querySQL) {
        super(id, title);
        this.dataSourceDescription = dataSourceDescription;
        this.querySQL = querySQL;
        setEditable(true);
    }

    public String getDataSourceDescription() {
        return dataSourceDescription;
    }

    public String getQuerySQL() {
        return querySQL;
    }

    /** @return the rows of the query (with its filters taken out), for a test of it */
    @SuppressWarnings("deprecation")
    public SQLDataSet getTestSQLDataSetForQuery(IDIFContext context, String sql) {
        // The sql runs as given: no ":filterID" markers are replaced here, and the context is not
        // read.
        return new SQLDataSet(DIFRepositoryFactory.getSession().connection(), sql, null);
    }

    @Override
    @SuppressWarnings("deprecation")
    public IJSONRawResponse getData(IDIFContext context, Map<String, Object> parameters) throws SQLException {
        StringBuffer sql = new StringBuffer();
        List<Object> values = new ArrayList<Object>();
        Matcher matcher = LITERAL_OR_FILTER.matcher(querySQL);
        // For "SELECT ... WHERE 1=1 :year", with year's template " AND y = ?" and value "2020",
        // the text becomes "... WHERE 1=1  AND y = ?" with one bound "2020".
        while (matcher.find()) {
            if (matcher.group(1) == null) {
                // A literal is copied back unchanged; quoteReplacement keeps any "$" or "\" in it
                // from being read as group references.
                matcher.appendReplacement(sql, Matcher.quoteReplacement(matcher.group()));
            } else {
                Filter filter = getFilterById(matcher.group(1));
                Object value = filterValue(matcher.group(1), context, parameters);
                // The template is put in only when the filter exists, has a template, and its
                // value is neither null nor the empty string; otherwise the marker becomes
                // nothing.
                String fragment = filter == null || filter.getFilterSQLTemplate() == null || value == null || "".equals(value) ? "" : filter.getFilterSQLTemplate();
                matcher.appendReplacement(sql, Matcher.quoteReplacement(fragment));
                // Adds the value once per "?" in the fragment so positional parameters line up: a
                // template " AND y >= ? AND y < ?" with value 2020 binds 2020 at the next two
                // positions.
                for (int i = fragment.indexOf('?'); i >= 0; i = fragment.indexOf('?', i + 1)) {
                    values.add(value);
                }
            }
        }
        // Copies the text after the last match, or the whole query when nothing matched.
        matcher.appendTail(sql);

        List<GenericBeanAttributes> records = new ArrayList<GenericBeanAttributes>();
        List<String> fields = new ArrayList<String>();
        Connection connection = DIFRepositoryFactory.getSession().connection();
        try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            for (int i = 0; i < values.size(); i++) {
                // JDBC parameters count from 1.
                statement.setObject(i + 1, values.get(i));
            }
            // A null, zero or negative limit leaves the row count unbounded.
            if (getLimitTopRecords() != null && getLimitTopRecords() > 0) {
                statement.setMaxRows(getLimitTopRecords());
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                for (int column = 1; column <= metaData.getColumnCount(); column++) {
                    // The id column, matched ignoring case, is sent as the record id, not as a
                    // field; every other column label becomes a field in column order.
                    if (!"id".equalsIgnoreCase(metaData.getColumnLabel(column))) {
                        fields.add(metaData.getColumnLabel(column));
                    }
                }
                while (resultSet.next()) {
                    GenericBeanAttributes record = new GenericBeanAttributes();
                    for (int column = 1; column <= metaData.getColumnCount(); column++) {
                        // Each record keeps every column, id included, under its label as the
                        // driver reports it.
                        record.setAttribute(metaData.getColumnLabel(column), resultSet.getObject(column));
                    }
                    records.add(record);
                }
            }
        }
        JSONResponseGrid response = new JSONResponseGrid(context);
        response.setRecords(records, "id", fields.toArray(new String[0]));
        return response;
    }

    private Object filterValue(String filterID, IDIFContext context, Map<String, Object> parameters) {
        // The value comes from the given map first, then the request parameter of the same name,
        // then the filter's default.
        Object value = parameters == null ? null : parameters.get(filterID);
        if (value == null && context != null) {
            value = context.getRequest().getParameter(filterID);
        }
        Filter filter = getFilterById(filterID);
        // An empty request parameter is not null, so it is kept and the default is skipped;
        // getData then leaves that filter out.
        return value == null && filter != null ? filter.getDefaultValue() : value;
    }

    /** The rows are read at each request: nothing is kept to refresh. */
    @Override
    public void refreshData() {
    }
}
