/* Stand-in for the framework's IoCException: an implementation could not be given by the IoC registry. */
package pt.bratevex.utils.ioc.exception;

public class IoCException extends Exception {

    private static final long serialVersionUID = 1L;

    public IoCException(String message) {
        super(message);
    }
}
