/* Stand-in for the framework's conversation: a thread of messages about something, known by its ID. */
package pt.bratevex.dif.conversation;

import java.util.Date;

public class Conversation {

    private final Long id;
    private final Date creationDate;

    Conversation(Long id, Date creationDate) {
        this.id = id;
        this.creationDate = creationDate;
    }

    public Long getId() {
        return id;
    }
}
