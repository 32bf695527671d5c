/* Stand-in for the framework's ForumTopic: a topic of a forum, opened by a member, with the conversation that holds its messages; table DIF.FORUMTOPIC. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "FORUMTOPIC", schema = "DIF")
public class ForumTopic extends AbstractBeanAttributes {

    /** The bean's own attributes; each gives its attribute name as text. */
    public enum Fields {
        ID("id"), TITLE("title"), DESCRIPTION("description"), CREATION_DATE("creationDate"), OPEN_DATE("openDate"),
        CLOSE_DATE("closeDate"), IS_OPEN("isOpen");

        private final String attribute;

        Fields(String attribute) {
            this.attribute = attribute;
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

    /** Attribute paths of a topic and its relations (FK() is the root); toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public Forum.Path forum() {
            return new Forum.Path(prefix + "forum.");
        }

        public ForumMember.Path forumMember() {
            return new ForumMember.Path(prefix + "forumMember.");
        }

        public Conversation.Path conversation() {
            return new Conversation.Path(prefix + "conversation.");
        }

        @Override
        public String toString() {
            return prefix.isEmpty() ? "" : prefix.substring(0, prefix.length() - 1);
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "FORUM_ID")
    private Forum forum;

    @ManyToOne
    @JoinColumn(name = "FORUM_MEMBER_ID")
    private ForumMember forumMember;

    @ManyToOne
    @JoinColumn(name = "CONVERSATION_ID")
    private Conversation conversation;

    @Column(name = "TITLE")
    private String title;

    @Column(name = "DESCRIPTION", length = 4000)
    private String description;

    @Column(name = "CREATION_DATE")
    private Timestamp creationDate;

    @Column(name = "OPEN_DATE")
    private Timestamp openDate;

    @Column(name = "CLOSE_DATE")
    private Timestamp closeDate;

    @Column(name = "IS_OPEN")
    private Boolean isOpen;

    public static IDataSet<ForumTopic> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ForumTopic.class);
    }

    public static Path FK() {
        return new Path("");
    }

    public Long getId() {
        return id;
    }

    public Forum getForum() {
        return forum;
    }

    public void setForum(Forum forum) {
        this.forum = forum;
    }

    public ForumMember getForumMember() {
        return forumMember;
    }

    public void setForumMember(ForumMember forumMember) {
        this.forumMember = forumMember;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreationDate(Timestamp creationDate) {
        this.creationDate = creationDate;
    }

    public void setOpenDate(Timestamp openDate) {
        this.openDate = openDate;
    }

    public void setCloseDate(Timestamp closeDate) {
        this.closeDate = closeDate;
    }

    public boolean isIsOpen() {
        return Boolean.TRUE.equals(isOpen);
    }

    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }
}
