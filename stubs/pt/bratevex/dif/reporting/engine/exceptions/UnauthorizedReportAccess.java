/* Stand-in for the framework's UnauthorizedReportAccess: the session may not open or change a report template. */
package pt.bratevex.dif.reporting.engine.exceptions;

public class UnauthorizedReportAccess extends Exception {

    private static final long serialVersionUID = 1L;

    public UnauthorizedReportAccess() {
        super("Unauthorized access to the report template");
    }
}
