/* Stand-in for the framework's UnauthorizedDocumentAccess: the session may not read the document asked for. */
package pt.bratevex.dif.utils.extensions.document;

public class UnauthorizedDocumentAccess extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedDocumentAccess(String message) {
        super(message);
    }
}
