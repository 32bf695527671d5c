/* Stand-in for the framework's ConversationManager: creates conversations and adds their messages, as records of the repository database. */
package pt.bratevex.dif.conversation;

import java.sql.Timestamp;
import java.util.Date;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.managers.impl.model.data.Conversation;
import pt.bratevex.dif.dem.managers.impl.model.data.ConversationMessage;
import pt.bratevex.dif.model.dataset.DataSetException;

public class ConversationManager {

    private static final ConversationManager instance = new ConversationManager();

    private ConversationManager() {
    }

    public static ConversationManager getInstance() {
        return instance;
    }

    /** A new, empty conversation, stored. */
    public Conversation createInstance() throws DataSetException {
        Conversation conversation = new Conversation();
        conversation.setCreationDate(new Timestamp(System.currentTimeMillis()));
        return Conversation.getDataSetInstance().insert(conversation);
    }

    /**
     * Stores a message of the conversation with the given date (a message dated in the past); its
     * author is the context's user. An unknown conversation is refused.
     */
    public ConversationMessage addOldMessage(IDIFContext context, Long conversationID, Long parentMessageID, String title, String titleTranslation,
            String details, String detailsTranslation, String detailsPreview, String userDescription, Boolean isPrivate, Boolean isSystem,
            Long documentID, String acl, Date messageDate) throws DataSetException {
        Conversation conversation = conversationID == null ? null : Conversation.getDataSetInstance().get(conversationID.toString());
        if (conversation == null) {
            throw new DataSetException("No conversation with ID " + conversationID);
        }
        ConversationMessage message = new ConversationMessage();
        message.setConversation(conversation);
        message.setTitle(title);
        message.setTitleTranslation(titleTranslation);
        message.setDetails(details);
        message.setDetailsTranslation(detailsTranslation);
        message.setUserId(context.getUserID());
        message.setUserDescription(userDescription);
        message.setIsPrivate(isPrivate);
        message.setIsSystem(isSystem);
        message.setDocumentId(documentID);
        message.setAcl(acl);
        message.setMessageDate(new Timestamp(messageDate.getTime()));
        return ConversationMessage.getDataSetInstance().insert(message);
    }
}
