/* Stand-in for the framework's HttpUtils: builds stage links and gives the application tag. */
package pt.bratevex.dif.utils.http;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

public final class HttpUtils {

    /** System property holding the tag (short description) of the web application. */
    public static final String APPLICATION_TAG_PROPERTY = "dif.application.tag";

    private HttpUtils() {
    }

    /** The application tag from system property dif.application.tag; null when not set. */
    public static String getApplicationTag() {
        return System.getProperty(APPLICATION_TAG_PROPERTY);
    }

    /** The server's base URL (setting HTTPControllerConfiguration.serverBaseURL), ending in "/". */
    public static String getBaseURL() throws pt.bratevex.dif.exception.InternalFrameworkException {
        String base = pt.bratevex.dif.controller.http.HTTPControllerConfiguration.getInstance().getServerBaseURL();
        if (base == null || base.isBlank()) {
            throw new pt.bratevex.dif.exception.InternalFrameworkException("The server base URL is not configured (HTTPControllerConfiguration.serverBaseURL)");
        }
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * The base URL of the server the context's request came to: the configured one, or else this
     * machine's (the runner serves no HTTP).
     */
    public static String getBaseURL(IDIFContext context) {
        try {
            return getBaseURL();
        } catch (pt.bratevex.dif.exception.InternalFrameworkException e) {
            return "http://localhost:8080/";
        }
    }

    /** The link to a stage, "page?stage=<stageId>". */
    public static String getStageLink(String stageId) {
        return getStageLinkWithParameters(stageId, null);
    }

    /**
     * Sends a POST to a remote service. The stand-in records the request in the log and refuses it, as
     * no remote service can be reached from this machine: it always throws.
     */
    public static String post(String url, java.util.Map<String, String> headers, String body) throws java.io.IOException {
        String request = "POST " + url + " " + (headers == null ? "{}" : headers.keySet()) + " (" + (body == null ? 0 : body.length()) + " chars)";
        pt.bratevex.dif.utils.logging.DIFLogger.getLogger().warn("Remote call recorded and refused: " + request);
        throw new java.io.IOException("The remote service at " + url + " cannot be reached from this build: the request was recorded and refused");
    }

    /** The link to a stage, "page?stage=<stageId>", followed by "&<parameters>" when there are any. */
    public static String getStageLinkWithParameters(String stageId, String parameters) {
        StringBuilder link = new StringBuilder("page?stage=").append(stageId);
        if (parameters != null && !parameters.isEmpty()) {
            if (!parameters.startsWith("&")) {
                link.append('&');
            }
            link.append(parameters);
        }
        return link.toString();
    }

    /** The URL the servlet request was made to (without its query), or null. */
    public static String getRequestURL(javax.servlet.ServletRequest request) {
        return request instanceof javax.servlet.http.HttpServletRequest ? ((javax.servlet.http.HttpServletRequest) request).getRequestURL().toString() : null;
    }

    /** The address the requests go to: the base URL followed by "page". */
    public static String getRequestURL(IDIFContext context) {
        return getBaseURL(context) + "page";
    }

    /** The link to a stage with its parameters, followed by "#<anchor>" when an anchor is given. */
    public static String getStageLink(String stageId, String anchor, String parameters) {
        return getStageLinkWithParameters(stageId, parameters) + (anchor == null || anchor.isEmpty() ? "" : "#" + anchor);
    }
}
