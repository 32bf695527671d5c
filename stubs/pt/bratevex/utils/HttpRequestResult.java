/* Stand-in for the framework's HttpRequestResult: the status and body an HTTP request got. */
package pt.bratevex.utils;

public class HttpRequestResult {

    private final int status;
    private final String response;

    public HttpRequestResult(int status, String response) {
        this.status = status;
        this.response = response;
    }

    public int getStatus() {
        return status;
    }

    public String getResponse() {
        return response;
    }
}
