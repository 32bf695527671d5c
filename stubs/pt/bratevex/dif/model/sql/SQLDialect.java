/* Stand-in for the framework's SQLDialect: the kind of database behind a connection, and how it writes dates. */
package pt.bratevex.dif.model.sql;

import java.sql.Connection;
import java.sql.SQLException;

public enum SQLDialect {
    ORACLE, MySQL, SQLSERVER, POSTGRESQL, H2;

    /** The dialect of the connection's database, from its product name. */
    public static SQLDialect getDialect(Connection connection) throws SQLException {
        String product = connection.getMetaData().getDatabaseProductName().toLowerCase();
        for (SQLDialect dialect : values()) {
            if (product.contains(dialect.name().toLowerCase())) {
                return dialect;
            }
        }
        return product.contains("microsoft") ? SQLSERVER : H2;
    }

    /** An SQL expression of the date made of the three SQL expressions (year, month, day). */
    public String getDateValueExpression(String year, String month, String day) {
        switch (this) {
            case ORACLE:
                return "TO_DATE(" + year + " || '-' || " + month + " || '-' || " + day + ", 'YYYY-MM-DD')";
            case MySQL:
                return "STR_TO_DATE(CONCAT(" + year + ", '-', " + month + ", '-', " + day + "), '%Y-%m-%d')";
            default:
                // "||" (not CONCAT, which skips nulls) keeps a date of a null part null.
                return "CAST(" + year + " || '-' || LPAD(CAST(" + month + " AS VARCHAR), 2, '0') || '-' || LPAD(CAST(" + day
                        + " AS VARCHAR), 2, '0') AS DATE)";
        }
    }

    /** An SQL date literal of the date's day. */
    public String getDateValueExpression(java.util.Date date) {
        return "DATE '" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(date) + "'";
    }
}
