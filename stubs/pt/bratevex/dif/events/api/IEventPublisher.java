/* Stand-in for the framework's IEventPublisher: a source of events (bound in IoC), with the business categories of the events it publishes. */
package pt.bratevex.dif.events.api;

import java.util.List;

import pt.bratevex.dif.events.model.BusinessCategory;

public interface IEventPublisher {

    String getID();

    /** The ID of the application the publisher belongs to; may be null. */
    String getApplication();

    String getDescription();

    String getType();

    List<BusinessCategory> getCategories();
}
