/* Stand-in for the framework's HttpRequestResult: the status and body an HTTP request got. */
package pt.bratevex.utils;

public class HttpRequestResult {

    private int status;
    private String response;

    public int getStatus() {
        return status;
    }

    public String getResponse() {
        return response;
    }
}
