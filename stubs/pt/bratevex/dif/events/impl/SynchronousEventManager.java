/*
 * Stand-in for the framework's default event manager: delivers an event at once to the subscriber
 * of each subscription, logging each delivery (success with the subscriber's result, or failure
 * with its reason). The event ends SUCCESS, ERROR when a delivery failed, or EXPIRED when it had
 * no subscription.
 */
package pt.bratevex.dif.events.impl;

import java.sql.Timestamp;
import java.util.List;

import pt.bratevex.dif.dem.managers.impl.model.data.Event;
import pt.bratevex.dif.dem.managers.impl.model.data.EventLogProcess;
import pt.bratevex.dif.dem.managers.impl.model.data.EventSubscription;
import pt.bratevex.dif.events.api.IEventManager;
import pt.bratevex.dif.events.api.IEventSubscriber;
import pt.bratevex.dif.events.exceptions.EventException;
import pt.bratevex.dif.events.model.EventState;
import pt.bratevex.dif.model.dataset.DataSetException;

public class SynchronousEventManager implements IEventManager {

    public String processEvent(Event event, List<EventSubscription> subscriptions) throws DataSetException {
        EventState eventState = subscriptions.isEmpty() ? EventState.EXPIRED : EventState.SUCCESS;
        for (EventSubscription subscription : subscriptions) {
            EventLogProcess log = new EventLogProcess();
            log.setConfigId(event.getConfigId());
            log.setEvent(event);
            log.setEventSubscription(subscription);
            log.setExternalId(event.getId());
            IEventSubscriber subscriber = EventsManager.getInstance().getSubscriberByID(subscription.getSubscriberId());
            try {
                if (subscriber == null) {
                    throw new EventException("No subscriber \"" + subscription.getSubscriberId() + "\" is bound");
                }
                log.setResult(subscriber.processEvent(event));
                log.setState(EventState.SUCCESS.getRepositoryRepresentation());
            } catch (EventException | RuntimeException e) {
                log.setResult(e.getMessage());
                log.setState(EventState.ERROR.getRepositoryRepresentation());
                eventState = EventState.ERROR;
            }
            log.setDateEventProcess(new Timestamp(System.currentTimeMillis()));
            EventLogProcess.getDataSetInstance().insert(log);
        }
        return eventState.getRepositoryRepresentation();
    }
}
