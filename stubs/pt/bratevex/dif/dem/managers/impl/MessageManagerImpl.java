/* Stand-in for the framework's message manager: an entity's messages are the <Class>.messages of the class that declared it (and its superclasses), read as the runner reads them, with the messages changed through it laid over them (kept in memory). */
package pt.bratevex.dif.dem.managers.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.interfaces.IEntity;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.objects.messages.MessageList;
import pt.bratevex.dif.dem.objects.messages.MessageTranslations;
import pt.bratevex.dif.runner.DIFRunner;

public class MessageManagerImpl implements IMessageManager {

    private static final String COMPONENT = "component:";

    /** The messages changed, by the class of their entity (or "component:" and the component's name), then by id. */
    private static final Map<String, Map<String, MessageTranslations>> changed = new ConcurrentHashMap<>();

    @Override
    public Map<String, String> getMessages(IEntity entity, String language) {
        return getMessageList(null, entity).getMessages(language);
    }

    @Override
    public MessageList getMessageList(Entity type, IEntity entity) {
        return collectEntityMessagesFromRepository(entity == null ? null : ((DEMRegistryImpl.Entity) entity).getEntityClass());
    }

    @Override
    public MessageList collectEntityMessagesFromRepository(Class<?> entityClass) {
        try {
            MessageList list = new MessageList(entityClass == null ? new TreeMap<>() : DIFRunner.messages(entityClass));
            if (entityClass != null) {
                list.addTranslations(changed.getOrDefault(entityClass.getName(), new TreeMap<>()));
            }
            return list;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public MessageList getMessageList(IStage stage) {
        Map<String, String> defaults = new TreeMap<>();
        Map<String, MessageTranslations> translations = new TreeMap<>();
        IEntity[] entities = {stage.getService() == null ? null : stage.getService().getApplication() == null ? null
                : stage.getService().getApplication().getProvider(), stage.getService() == null ? null : stage.getService().getApplication(),
                stage.getService(), stage};
        for (IEntity entity : entities) {
            if (entity != null) {
                MessageList list = getMessageList(null, entity);
                defaults.putAll(list.getMessages(null));
                for (String id : list.getMessageIDs()) {
                    translations.put(id, list.getMessageTranslations(id));
                }
            }
        }
        MessageList merged = new MessageList(defaults);
        merged.addTranslations(translations);
        return merged;
    }

    /** No component (tag library or script) of this module ships messages: a component has those changed alone. */
    @Override
    public MessageList collectEntityMessagesFromRepository(String componentName) {
        MessageList list = new MessageList(new TreeMap<>());
        list.addTranslations(changed.getOrDefault(COMPONENT + componentName, new TreeMap<>()));
        return list;
    }

    @Override
    public MessageList getMessageList(String componentName) {
        return collectEntityMessagesFromRepository(componentName);
    }

    @Override
    public void updateMessage(IEntity entity, String messageID, MessageTranslations translations) {
        changed.computeIfAbsent(((DEMRegistryImpl.Entity) entity).getEntityClass().getName(), key -> new ConcurrentHashMap<>()).put(messageID, translations);
    }

    @Override
    public void updateMessage(String componentName, String messageID, MessageTranslations translations) {
        changed.computeIfAbsent(COMPONENT + componentName, key -> new ConcurrentHashMap<>()).put(messageID, translations);
    }

    /** Messages are read from their files at each use, so there is no cache to drop. */
    @Override
    public void refreshCache() {
    }

    /** Changed messages are kept in memory only. */
    @Override
    public boolean isPersistent() {
        return false;
    }
}
