/* Stand-in for the framework's DatabaseConnectionSQLLogger: holds the slow and the failed SQL statements logged (in memory; what is added to these lists is logged). It times no SQL by itself. */
package pt.bratevex.dif.model.jdbc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.bratevex.dif.flightrecorder.SQLExecutionLog;

public final class DatabaseConnectionSQLLogger {

    private static final List<SQLExecutionLog> SLOW_SQL = Collections.synchronizedList(new ArrayList<>());
    private static final List<SQLExecutionLog> LAST_ERRORS = Collections.synchronizedList(new ArrayList<>());

    private DatabaseConnectionSQLLogger() {
    }

    public static List<SQLExecutionLog> getSlowSQL() {
        return SLOW_SQL;
    }

    public static List<SQLExecutionLog> getLastErrors() {
        return LAST_ERRORS;
    }
}
