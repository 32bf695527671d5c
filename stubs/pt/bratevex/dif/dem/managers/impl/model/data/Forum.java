/* Stand-in for the framework's Forum: a discussion forum, possibly about one business process instance, with its members and topics; table DIF.FORUM. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "FORUM", schema = "DIF")
public class Forum extends AbstractBeanAttributes {

    /** The bean's own attributes; each gives its attribute name as text. */
    public enum Fields {
        ID("id"), TITLE("title"), DESCRIPTION("description"), BUSINESS_PROCESS_TYPE_ID("businessProcessTypeId"),
        BUSINESS_PROCESS_INSTANCE_ID("businessProcessInstanceId"), CREATION_DATE("creationDate"), IS_OPEN("isOpen");

        private final String attribute;

        Fields(String attribute) {
            this.attribute = attribute;
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

    /** Attribute paths of a forum and its relations; toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public ForumTopic.Path forumTopics() {
            return new ForumTopic.Path(prefix + "forumTopics.");
        }

        public ForumMember.Path forumMembers() {
            return new ForumMember.Path(prefix + "forumMembers.");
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

    @Column(name = "TITLE")
    private String title;

    @Column(name = "DESCRIPTION", length = 4000)
    private String description;

    @Column(name = "BUSINESS_PROCESS_TYPE_ID")
    private String businessProcessTypeId;

    @Column(name = "BUSINESS_PROCESS_INSTANCE_ID")
    private String businessProcessInstanceId;

    @Column(name = "CREATION_DATE")
    private Timestamp creationDate;

    @Column(name = "IS_OPEN")
    private Boolean isOpen;

    @OneToMany(mappedBy = "forum")
    private Set<ForumTopic> forumTopics = new HashSet<>();

    @OneToMany(mappedBy = "forum")
    private Set<ForumMember> forumMembers = new HashSet<>();

    public static IDataSet<Forum> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(Forum.class);
    }

    public static Path FK() {
        return new Path("");
    }

    public Long getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBusinessProcessTypeId(String businessProcessTypeId) {
        this.businessProcessTypeId = businessProcessTypeId;
    }

    public void setBusinessProcessInstanceId(String businessProcessInstanceId) {
        this.businessProcessInstanceId = businessProcessInstanceId;
    }

    public void setCreationDate(Timestamp creationDate) {
        this.creationDate = creationDate;
    }

    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }

    public Set<ForumMember> getForumMembers() {
        return forumMembers;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
