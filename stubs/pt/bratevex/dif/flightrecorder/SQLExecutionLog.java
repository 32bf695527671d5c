/* Stand-in for the framework's SQLExecutionLog: one SQL statement as logged (slow or failed), with its first and last dates, last stack trace and exception. */
package pt.bratevex.dif.flightrecorder;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;
import pt.bratevex.utils.common.IBeanAttributes;

public class SQLExecutionLog implements IBeanAttributes {

    private static final AtomicLong IDS = new AtomicLong();

    private final Long id = IDS.incrementAndGet();
    private final String sql;
    private final Date firstDate;
    private final Date lastDate;
    private final String lastStackTrace;
    private final String exception;

    public SQLExecutionLog(String sql, Date firstDate, Date lastDate, String lastStackTrace, String exception) {
        this.sql = sql;
        this.firstDate = firstDate;
        this.lastDate = lastDate;
        this.lastStackTrace = lastStackTrace;
        this.exception = exception;
    }

    public Long getId() {
        return id;
    }

    public String getSql() {
        return sql;
    }

    public Date getFirstDate() {
        return firstDate;
    }

    public Date getLastDate() {
        return lastDate;
    }

    public String getLastStackTrace() {
        return lastStackTrace;
    }

    public String getException() {
        return exception;
    }

    @Override
    public Object getAttribute(String attributeName) {
        return new BeanAttributesWrapperForPojo(this).getAttribute(attributeName);
    }

    @Override
    public String getAttributeAsString(String attributeName) {
        return new BeanAttributesWrapperForPojo(this).getAttributeAsString(attributeName);
    }
}
