/* Stand-in for the framework's EventSubscription: a subscriber's subscription to the events of one category of a publisher; table DIF.EVENTSUBSCRIPTION. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "EVENTSUBSCRIPTION", schema = "DIF")
public class EventSubscription extends AbstractBeanAttributes {

    /** Attribute names of a EventSubscription reached through an association, e.g. "eventSubscription.id". */
    public static class Path {
        private final String prefix;

        public Path(String prefix) {
            this.prefix = prefix;
        }

        public String ID() {
            return prefix + "id";
        }

        public String PUBLISHERID() {
            return prefix + "publisherId";
        }

        public String CATEGORYID() {
            return prefix + "categoryId";
        }

        public String SUBSCRIBERID() {
            return prefix + "subscriberId";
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
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "CONFIG_ID")
    private String configId;

    @Column(name = "PUBLISHER_ID")
    private String publisherId;

    @Column(name = "CATEGORY_ID")
    private String categoryId;

    @Column(name = "SUBSCRIBER_ID")
    private String subscriberId;

    @Column(name = "IS_ENABLED")
    private Boolean isEnabled;

    @Column(name = "CONFIGURATION")
    private String configuration;

    public static IDataSet<EventSubscription> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(EventSubscription.class);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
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

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public boolean isIsEnabled() {
        return Boolean.TRUE.equals(isEnabled);
    }

    public void setIsEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }
}
