/* Stand-in for the framework's ReportingException: a report could not be built, filled or exported. */
package pt.bratevex.utils.reporting.exception;

public class ReportingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReportingException(String message) {
        super(message);
    }

    public ReportingException(String message, Throwable cause) {
        super(message, cause);
    }
}
