/* Stand-in for the framework's ConversationManager: creates conversations and keeps them in memory, numbered from 1. */
package pt.bratevex.dif.conversation;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ConversationManager {

    private static final ConversationManager instance = new ConversationManager();

    private final Map<Long, Conversation> conversations = new LinkedHashMap<>();
    private final AtomicLong nextID = new AtomicLong(1);

    private ConversationManager() {
    }

    public static ConversationManager getInstance() {
        return instance;
    }

    /** A new, empty conversation, stored under a new ID. */
    public Conversation createInstance() {
        Conversation conversation = new Conversation(nextID.getAndIncrement(), new Date());
        synchronized (conversations) {
            conversations.put(conversation.getId(), conversation);
        }
        return conversation;
    }
}
