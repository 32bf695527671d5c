/* Stand-in for the framework's IMessageManager: the messages of a registered entity. */
package pt.bratevex.dif.dem.managers;

import java.util.Map;

import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.interfaces.IEntity;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.objects.messages.MessageList;
import pt.bratevex.dif.dem.objects.messages.MessageTranslations;

public interface IMessageManager {

    Map<String, String> getMessages(IEntity entity, String language);

    MessageList getMessageList(Entity type, IEntity entity);

    MessageList collectEntityMessagesFromRepository(Class<?> entityClass);

    /** The messages a stage reads: its provider's, application's, service's and its own, the nearer winning. */
    MessageList getMessageList(IStage stage);

    /** The messages of a component (a tag library or a script), by its name. */
    MessageList collectEntityMessagesFromRepository(String componentName);

    MessageList getMessageList(String componentName);

    /** Keeps the message's texts as the entity's message with the id. */
    void updateMessage(IEntity entity, String messageID, MessageTranslations translations);

    void updateMessage(String componentName, String messageID, MessageTranslations translations);

    /** Reads the messages again. */
    void refreshCache();

    /** Whether changed messages outlive the program. */
    boolean isPersistent();
}
