/* Stand-in for the framework's IEventManager: a way of delivering a stored event to its subscriptions (implementations bound in IoC by ID). */
package pt.bratevex.dif.events.api;

import java.util.List;

import pt.bratevex.dif.dem.managers.impl.model.data.Event;
import pt.bratevex.dif.dem.managers.impl.model.data.EventSubscription;
import pt.bratevex.dif.model.dataset.DataSetException;

public interface IEventManager {

    /** Delivers the event to each subscription and gives the state the event ends in. */
    String processEvent(Event event, List<EventSubscription> subscriptions) throws DataSetException;
}
