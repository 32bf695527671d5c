/* Stand-in for the framework's ForumMember: a user's membership of a forum, with role and notification choice; table DIF.FORUMMEMBER. */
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
@Table(name = "FORUMMEMBER", schema = "DIF")
public class ForumMember extends AbstractBeanAttributes {

    /** The bean's own attributes; each gives its attribute name as text. */
    public enum Fields {
        ID("id"), USER_ID("userId"), ROLE("role"), NOTIFICATIONS("notifications"), IS_ACTIVE("isActive"),
        CREATION_DATE("creationDate");

        private final String attribute;

        Fields(String attribute) {
            this.attribute = attribute;
        }

        @Override
        public String toString() {
            return attribute;
        }
    }

    /** Attribute paths of a member reached through a relation; toString() gives the relation's path. */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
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

    @Column(name = "USER_ID")
    private String userId;

    /** ForumRoles in their stored form. */
    @Column(name = "ROLE")
    private String role;

    /** ForumNotificationsOptions in their stored form. */
    @Column(name = "NOTIFICATIONS")
    private String notifications;

    @Column(name = "IS_ACTIVE")
    private Boolean isActive;

    @Column(name = "CREATION_DATE")
    private Timestamp creationDate;

    public static IDataSet<ForumMember> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(ForumMember.class);
    }

    public Long getId() {
        return id;
    }

    public void setForum(Forum forum) {
        this.forum = forum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setNotifications(String notifications) {
        this.notifications = notifications;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setCreationDate(Timestamp creationDate) {
        this.creationDate = creationDate;
    }
}
