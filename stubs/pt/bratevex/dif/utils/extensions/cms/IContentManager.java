/* Stand-in for the framework's IContentManager: reads and updates the page content items. */
package pt.bratevex.dif.utils.extensions.cms;

import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.utils.extensions.cms.exception.ContentManagerException;

public interface IContentManager {

    /** The item with the id; ContentItemNotFoundException when there is none. */
    ContentItem getContentById(String id, IDIFUser user) throws ContentManagerException;

    ContentItem updateContent(ContentItem item) throws ContentManagerException;
}
