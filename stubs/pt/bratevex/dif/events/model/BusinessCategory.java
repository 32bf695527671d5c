/* Stand-in for the framework's BusinessCategory: a category of the events of one publisher. */
package pt.bratevex.dif.events.model;

import pt.bratevex.dif.events.api.IEventPublisher;

/**
 * Holds a publisher, an ID and a description, fixed at construction.
 */
public class BusinessCategory {

    private final IEventPublisher publisher;
    private final String id;
    private final String description;

    public BusinessCategory(IEventPublisher publisher, String id, String description) {
        this.publisher = publisher;
        this.id = id;
        this.description = description;
    }

    public IEventPublisher getPublisher() {
        return publisher;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
