/* Stand-in for the framework's HttpUtils: remote HTTP calls are refused (logged, never made), so no caller takes a made-up reply for a real one. */
package pt.bratevex.utils.common;

import java.io.IOException;
import java.util.Map;

import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.HttpRequestResult;

public final class HttpUtils {

    private HttpUtils() {
    }

    public static HttpRequestResult makeHttpRequest(String url, String method, Map<String, String> parameters, int timeout) throws IOException {
        DIFLogger.getLogger().warn("Refused HTTP " + method + " " + url + " " + parameters.keySet() + ": no remote calls are made here");
        throw new IOException("Remote HTTP calls are not made (" + method + " " + url + ")");
    }
}
