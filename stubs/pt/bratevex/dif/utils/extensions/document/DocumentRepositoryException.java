/* Stand-in for the framework's DocumentRepositoryException: the document repository failed. */
package pt.bratevex.dif.utils.extensions.document;

public class DocumentRepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public DocumentRepositoryException(String message) {
        super(message);
    }

    public DocumentRepositoryException(Throwable cause) {
        super(cause);
    }

    public DocumentRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
