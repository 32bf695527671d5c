/* Stand-in for the framework's IEventsService: the data sets of the events, their subscriptions and their delivery log. */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.Event;
import pt.bratevex.dif.dem.managers.impl.model.data.EventLogProcess;
import pt.bratevex.dif.dem.managers.impl.model.data.EventSubscription;
import pt.bratevex.dif.model.dataset.IDataSet;

public interface IEventsService {

    IDataSet<Event> getEventDataSet();

    IDataSet<EventSubscription> getEventSubscriptionDataSet();

    IDataSet<EventLogProcess> getEventLogProcessDataSet();
}
