/* Stand-in for the framework's Event: one event a publisher published (identified by a generated UID), its business object and its processing state; table DIF.EVENT. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "EVENT", schema = "DIF")
public class Event extends AbstractBeanAttributes {

    /** Attribute names of a Event reached through an association, e.g. "event.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public String BUSINESSID() {
            return prefix + "businessId";
        }

        public String EVENTDATE() {
            return prefix + "eventDate";
        }

        public String path() {
            return prefix.substring(0, prefix.length() - 1);
        }

        @Override
        public String toString() {
            return path();
        }
    }

    @Id
    @Column(name = "ID")
    private String id;

    @Column(name = "CONFIG_ID")
    private String configId;

    @Column(name = "APPLICATION_ID")
    private String applicationId;

    @Column(name = "PUBLISHER_ID")
    private String publisherId;

    @Column(name = "CATEGORY_ID")
    private String categoryId;

    @Column(name = "BUSINESS_ID")
    private String businessId;

    @Column(name = "EVENT_DATE")
    private Timestamp eventDate;

    @Column(name = "USER_ID_THAT_TRIGGERED_EVENT")
    private String userIdThatTriggeredEvent;

    @Column(name = "STATE")
    private String state;

    public static IDataSet<Event> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(Event.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public Timestamp getEventDate() {
        return eventDate;
    }

    public void setEventDate(Timestamp eventDate) {
        this.eventDate = eventDate;
    }

    public String getUserIdThatTriggeredEvent() {
        return userIdThatTriggeredEvent;
    }

    public void setUserIdThatTriggeredEvent(String userIdThatTriggeredEvent) {
        this.userIdThatTriggeredEvent = userIdThatTriggeredEvent;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
