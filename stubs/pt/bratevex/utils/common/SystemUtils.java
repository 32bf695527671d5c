/* Stand-in for the framework's SystemUtils: facts of the running system, as text. */
package pt.bratevex.utils.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class SystemUtils {

    private SystemUtils() {
    }

    /** The throwable's stack trace as HTML: its lines joined by "<br/>", the text escaped. */
    public static String getStackTraceHTML(Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        return trace.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replaceAll("\\r?\\n", "<br/>");
    }
}
