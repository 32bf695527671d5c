/* Stand-in for the framework's ServerManagerException: the server manager could not register or reach a server node. */
package pt.bratevex.dif.servermanager;

public class ServerManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServerManagerException(String message) {
        super(message);
    }

    public ServerManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
