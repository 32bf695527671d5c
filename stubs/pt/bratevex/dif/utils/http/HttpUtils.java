/* Stand-in for the framework's HttpUtils: builds stage links and gives the application tag. */
package pt.bratevex.dif.utils.http;

public final class HttpUtils {

    /** System property holding the tag (short description) of the web application. */
    public static final String APPLICATION_TAG_PROPERTY = "dif.application.tag";

    private HttpUtils() {
    }

    /** The application tag from system property dif.application.tag; null when not set. */
    public static String getApplicationTag() {
        return System.getProperty(APPLICATION_TAG_PROPERTY);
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
}
