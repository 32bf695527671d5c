/*
 * Stand-in for the framework's EventsManager: the events service, started once (by the first
 * getInstance). It finds the publishers and subscribers bound in IoC, stores subscriptions, and
 * publishes events: each event is stored and handed, with the enabled subscriptions to its
 * publisher and category, to the default IEventManager, which delivers it.
 */
package pt.bratevex.dif.events.impl;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import pt.bratevex.dif.dem.managers.impl.model.data.Event;
import pt.bratevex.dif.dem.managers.impl.model.data.EventSubscription;
import pt.bratevex.dif.events.api.IEventManager;
import pt.bratevex.dif.events.api.IEventPublisher;
import pt.bratevex.dif.events.api.IEventSubscriber;
import pt.bratevex.dif.events.exceptions.EventException;
import pt.bratevex.dif.events.model.BusinessCategory;
import pt.bratevex.dif.events.model.EventState;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.config.AbstractConfigurationsImpl;

public class EventsManager {

    private static EventsManager instance;

    private EventsManager() {
        DIFLogger.getLogger().info("Events manager started");
    }

    public static synchronized EventsManager getInstance() {
        if (instance == null) {
            instance = new EventsManager();
        }
        return instance;
    }

    /** The bound publisher with this ID, or null. */
    public IEventPublisher getPublisherByID(String publisherID) {
        for (IEventPublisher publisher : DIFIoCRegistry.getRegistry().getImplementations(IEventPublisher.class)) {
            if (publisher.getID().equals(publisherID)) {
                return publisher;
            }
        }
        return null;
    }

    /** The bound subscriber with this ID, or null. */
    public IEventSubscriber getSubscriberByID(String subscriberID) {
        for (IEventSubscriber subscriber : DIFIoCRegistry.getRegistry().getImplementations(IEventSubscriber.class)) {
            if (subscriber.getID().equals(subscriberID)) {
                return subscriber;
            }
        }
        return null;
    }

    /** The categories of the publisher with this ID; null when there is no such publisher. */
    public List<BusinessCategory> getCategoriesForPublisher(String publisherID) {
        IEventPublisher publisher = getPublisherByID(publisherID);
        return publisher == null ? null : publisher.getCategories();
    }

    /** The category of the publisher with these IDs, or null. */
    public BusinessCategory getCategoryByID(String publisherID, String categoryID) {
        List<BusinessCategory> categories = getCategoriesForPublisher(publisherID);
        if (categories != null) {
            for (BusinessCategory category : categories) {
                if (category.getId().equals(categoryID)) {
                    return category;
                }
            }
        }
        return null;
    }

    /** Stores an enabled subscription of the subscriber to a category of the publisher; an unknown category is refused. */
    public EventSubscription subscribeEvent(IEventPublisher publisher, String categoryID, IEventSubscriber subscriber) throws EventException {
        if (getCategoryByID(publisher.getID(), categoryID) == null) {
            throw new EventException("Publisher \"" + publisher.getID() + "\" has no category \"" + categoryID + "\"");
        }
        EventSubscription subscription = new EventSubscription();
        subscription.setConfigId(AbstractConfigurationsImpl.generalConfigurationPrefix);
        subscription.setPublisherId(publisher.getID());
        subscription.setCategoryId(categoryID);
        subscription.setSubscriberId(subscriber.getID());
        subscription.setIsEnabled(true);
        subscription.setConfiguration("{}");
        try {
            return EventSubscription.getDataSetInstance().insert(subscription);
        } catch (DataSetException e) {
            throw new EventException("Cannot store the subscription", e);
        }
    }

    /**
     * Stores an event of the publisher's category about the business object, delivers it to the
     * enabled subscriptions (through the default IEventManager) and stores the state it ends in.
     */
    public Event publishEvent(IEventPublisher publisher, String categoryID, String businessID, String userID) throws EventException {
        if (getCategoryByID(publisher.getID(), categoryID) == null) {
            throw new EventException("Publisher \"" + publisher.getID() + "\" has no category \"" + categoryID + "\"");
        }
        IEventManager eventManager = DIFIoCRegistry.getRegistry().getImplementation(IEventManager.class);
        if (eventManager == null) {
            throw new EventException("No event manager is bound");
        }
        Event event = new Event();
        event.setId(UUID.randomUUID().toString());
        event.setConfigId(AbstractConfigurationsImpl.generalConfigurationPrefix);
        event.setApplicationId(publisher.getApplication());
        event.setPublisherId(publisher.getID());
        event.setCategoryId(categoryID);
        event.setBusinessId(businessID);
        event.setUserIdThatTriggeredEvent(userID);
        event.setEventDate(new Timestamp(System.currentTimeMillis()));
        event.setState(EventState.PENDING.getRepositoryRepresentation());
        try {
            Event.getDataSetInstance().insert(event);
            List<EventSubscription> subscriptions = EventSubscription.getDataSetInstance().query()
                    .equals("configId", event.getConfigId())
                    .equals("publisherId", event.getPublisherId())
                    .equals("categoryId", categoryID)
                    .equals("isEnabled", "true")
                    .asList();
            event.setState(eventManager.processEvent(event, subscriptions));
            return Event.getDataSetInstance().update(event);
        } catch (DataSetException e) {
            throw new EventException("Cannot store event " + event.getId(), e);
        }
    }
}
