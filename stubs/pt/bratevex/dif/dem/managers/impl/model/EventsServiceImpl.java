/* Stand-in for the framework's events service: the events, subscriptions and delivery log tables of the repository database. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.Event;
import pt.bratevex.dif.dem.managers.impl.model.data.EventLogProcess;
import pt.bratevex.dif.dem.managers.impl.model.data.EventSubscription;
import pt.bratevex.dif.model.dataset.IDataSet;

public class EventsServiceImpl implements IEventsService {

    public IDataSet<Event> getEventDataSet() {
        return Event.getDataSetInstance();
    }

    public IDataSet<EventSubscription> getEventSubscriptionDataSet() {
        return EventSubscription.getDataSetInstance();
    }

    public IDataSet<EventLogProcess> getEventLogProcessDataSet() {
        return EventLogProcess.getDataSetInstance();
    }
}
