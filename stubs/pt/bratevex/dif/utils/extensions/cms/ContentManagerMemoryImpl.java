/* Stand-in for the framework's content manager: the content items are the settings "ContentManager.content.<id>", kept in memory once changed; an id with neither fails. */
package pt.bratevex.dif.utils.extensions.cms;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.utils.config.ConfigurationsPropertiesImpl;
import pt.bratevex.dif.utils.extensions.cms.exception.ContentItemNotFoundException;

public class ContentManagerMemoryImpl implements IContentManager {

    private final Map<String, String> contents = new ConcurrentHashMap<>();

    @Override
    public ContentItem getContentById(String id, IDIFUser user) throws ContentItemNotFoundException {
        String content = id == null ? null : contents.getOrDefault(id, ConfigurationsPropertiesImpl.getSetting("ContentManager.content." + id));
        if (content == null) {
            throw new ContentItemNotFoundException("No content item with id " + id);
        }
        return new ContentItem(id, content);
    }

    @Override
    public ContentItem updateContent(ContentItem item) {
        contents.put(item.getId(), item.getContent() == null ? "" : item.getContent());
        return item;
    }
}
