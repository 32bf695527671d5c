/* Stand-in for the framework's ContentManagerException: a failure of the content manager. */
package pt.bratevex.dif.utils.extensions.cms.exception;

public class ContentManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ContentManagerException(String message) {
        super(message);
    }
}
