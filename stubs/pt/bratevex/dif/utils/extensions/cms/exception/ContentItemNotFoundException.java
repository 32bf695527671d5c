/* Stand-in for the framework's ContentItemNotFoundException: no content item has the id asked for. */
package pt.bratevex.dif.utils.extensions.cms.exception;

public class ContentItemNotFoundException extends ContentManagerException {

    private static final long serialVersionUID = 1L;

    public ContentItemNotFoundException(String message) {
        super(message);
    }
}
