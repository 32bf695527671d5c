/* Stand-in for the framework's SQLDataSet: runs the given SQL on a connection (the session's, or one given) and serves its rows as GenericBeanAttributes records, filtered and sorted in memory; SQL that fails or is slow goes to DatabaseConnectionSQLLogger. */
package pt.bratevex.dif.model.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.jdbc.DatabaseConnectionSQLLogger;
import pt.bratevex.utils.common.AttributeDefinition;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;

public class SQLDataSet extends ListDataSet<GenericBeanAttributes> {

    private final Connection connection;
    private final String sql;

    @SuppressWarnings("deprecation")
    public SQLDataSet(Session session, String sql) {
        this(session.connection(), sql, null);
    }

    public SQLDataSet(Connection connection, String sql, SQLDialect dialect) {
        super(GenericBeanAttributes.class, "id");
        this.connection = connection;
        this.sql = sql;
    }

    public AttributeDefinition getAttributeDefinition(String attribute) throws DataSetException {
        return getAttributesDefinition().get(attribute);
    }

    /** Describes the attributes by the comments of the columns of the tables (or views) given as [schema.]name, where they have one. */
    public void parseColumnNamesFrom(String[] tables) throws DataSetException {
        for (String table : tables) {
            if (table == null) {
                continue;
            }
            String[] parts = table.toUpperCase().split("\\.");
            try (ResultSet columns = connection.getMetaData().getColumns(null, parts.length > 1 ? parts[0] : null, parts[parts.length - 1], null)) {
                while (columns.next()) {
                    AttributeDefinition attribute = getAttributeDefinition(columns.getString("COLUMN_NAME"));
                    if (attribute != null && columns.getString("REMARKS") != null && !columns.getString("REMARKS").isEmpty()) {
                        attribute.setDescription(columns.getString("REMARKS"));
                    }
                }
            } catch (SQLException e) {
                throw new DataSetException("SQL data set: " + e.getMessage(), e);
            }
        }
    }

    /** The SQL's rows, read again on each query. */
    @Override
    protected List<GenericBeanAttributes> getData() throws DataSetException {
        List<GenericBeanAttributes> rows = new ArrayList<>();
        long started = System.currentTimeMillis();
        try (PreparedStatement statement = connection.prepareStatement(sql); ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            readDefinition(metaData);
            while (resultSet.next()) {
                GenericBeanAttributes row = new GenericBeanAttributes();
                for (int column = 1; column <= metaData.getColumnCount(); column++) {
                    row.setAttribute(metaData.getColumnLabel(column), resultSet.getObject(column));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            DatabaseConnectionSQLLogger.logError(sql, e);
            throw new DataSetException("SQL data set: " + e.getMessage(), e);
        }
        DatabaseConnectionSQLLogger.logExecution(sql, System.currentTimeMillis() - started);
        return rows;
    }

    @Override
    protected void detectAttributeDefinition() {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            readDefinition(statement.getMetaData());
        } catch (SQLException e) {
            DatabaseConnectionSQLLogger.logError(sql, e);
            throw new IllegalStateException("SQL data set: " + e.getMessage(), e);
        }
    }

    private void readDefinition(ResultSetMetaData metaData) throws SQLException {
        CaseInsensitiveHashMap<AttributeDefinition> definition = new CaseInsensitiveHashMap<>();
        for (int column = 1; column <= metaData.getColumnCount(); column++) {
            Class<?> type;
            try {
                type = Class.forName(metaData.getColumnClassName(column));
            } catch (ClassNotFoundException e) {
                type = Object.class;
            }
            String name = metaData.getColumnLabel(column);
            definition.put(name, new AttributeDefinition(name, type));
        }
        attributesDefinition = definition;
    }
}
