/* Stand-in for the framework's IEventSubscriber: a receiver of the events it subscribed to (bound in IoC). */
package pt.bratevex.dif.events.api;

import pt.bratevex.dif.dem.managers.impl.model.data.Event;
import pt.bratevex.dif.events.exceptions.EventException;

public interface IEventSubscriber {

    String getID();

    String getDescription();

    /** Handles the event and gives the result to log; an EventException marks the delivery as failed. */
    String processEvent(Event event) throws EventException;
}
