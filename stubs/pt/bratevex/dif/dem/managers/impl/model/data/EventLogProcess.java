/* Stand-in for the framework's EventLogProcess: the delivery of one event to one subscription: when, its state and the subscriber's result; table DIF.EVENTLOGPROCESS. */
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
@Table(name = "EVENTLOGPROCESS", schema = "DIF")
public class EventLogProcess extends AbstractBeanAttributes {

    /** Attribute names reached through this bean's associations. */
    public static class FKs {
        public EventSubscription.Path eventSubscription() {
            return new EventSubscription.Path("eventSubscription.");
        }

        public Event.Path event() {
            return new Event.Path("event.");
        }
    }

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "CONFIG_ID")
    private String configId;

    @Column(name = "DATE_EVENT_PROCESS")
    private Timestamp dateEventProcess;

    @Column(name = "EXTERNAL_ID")
    private String externalId;

    @Column(name = "RESULT")
    private String result;

    @Column(name = "STATE")
    private String state;

    @ManyToOne
    @JoinColumn(name = "EVENT_SUBSCRIPTION_ID")
    private EventSubscription eventSubscription;

    @ManyToOne
    @JoinColumn(name = "EVENT_ID")
    private Event event;

    public static IDataSet<EventLogProcess> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(EventLogProcess.class);
    }

    public static FKs FK() {
        return new FKs();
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

    public Timestamp getDateEventProcess() {
        return dateEventProcess;
    }

    public void setDateEventProcess(Timestamp dateEventProcess) {
        this.dateEventProcess = dateEventProcess;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public EventSubscription getEventSubscription() {
        return eventSubscription;
    }

    public void setEventSubscription(EventSubscription eventSubscription) {
        this.eventSubscription = eventSubscription;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }
}
