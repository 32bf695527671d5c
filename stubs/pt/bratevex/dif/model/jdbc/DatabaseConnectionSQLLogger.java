/*
 * Stand-in for the framework's DatabaseConnectionSQLLogger: holds the slow and the failed SQL statements logged (in memory; what is
 * added to these lists is logged). The SQL data sets log here the SQL that fails and the SQL that runs longer than the setting
 * DatabaseConnectionSQLLogger.slowSQLLimit (milliseconds); a statement logged again keeps its first date.
 */
package pt.bratevex.dif.model.jdbc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pt.bratevex.dif.flightrecorder.SQLExecutionLog;
import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;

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

    /** Logs the SQL that failed with the exception. */
    public static void logError(String sql, Exception exception) {
        log(LAST_ERRORS, sql, exception.toString());
    }

    /** Logs the SQL as slow if it took longer than the setting DatabaseConnectionSQLLogger.slowSQLLimit (none: no SQL is slow). */
    public static void logExecution(String sql, long milliseconds) {
        String limit = ConfigurationsPropertiesImpl.getSetting("DatabaseConnectionSQLLogger.slowSQLLimit");
        if (limit != null && milliseconds > Long.parseLong(limit.trim())) {
            log(SLOW_SQL, sql, null);
        }
    }

    private static void log(List<SQLExecutionLog> logs, String sql, String exception) {
        StringWriter stackTrace = new StringWriter();
        new Throwable("SQL logged").printStackTrace(new PrintWriter(stackTrace));
        synchronized (logs) {
            Date firstDate = new Date();
            for (Iterator<SQLExecutionLog> iterator = logs.iterator(); iterator.hasNext();) {
                SQLExecutionLog logged = iterator.next();
                if (logged.getSql().equals(sql)) {
                    firstDate = logged.getFirstDate();
                    iterator.remove();
                }
            }
            logs.add(new SQLExecutionLog(sql, firstDate, new Date(), stackTrace.toString(), exception));
        }
    }
}
